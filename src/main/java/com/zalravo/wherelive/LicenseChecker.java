package com.zalravo.wherelive;

/**
 * Started by CertificationService when the pro app reports its certification: runs the launch
 * again, whose checkProversion asks the pro app's licence service once more (PREF_REQUEST_PRO_USER
 * was just stored) and records the answer.
 */
public class LicenseChecker extends Main {
}

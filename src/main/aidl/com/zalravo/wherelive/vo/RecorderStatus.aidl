package com.zalravo.wherelive.vo;

parcelable RecorderStatus;

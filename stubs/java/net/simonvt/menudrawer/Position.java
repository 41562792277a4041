/*
 * Stand-in for MenuDrawer (net.simonvt.menudrawer): the served 3.0.x lacks members the app calls.
 * Plain replacement written from the app's calls. Side of the screen the menu slides in from.
 */
package net.simonvt.menudrawer;

public enum Position {
	LEFT, RIGHT
}

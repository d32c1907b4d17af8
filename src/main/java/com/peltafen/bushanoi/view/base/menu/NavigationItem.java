/*
 * Describes one drawer menu entry. Fields tagged with XmlMapping are bound by name from XML.
 * activeIconRes, badgeCount, showDot and selected carry no XML name; they are set in code, and
 * MenuAdapter reads them to style each row.
 */
package com.peltafen.bushanoi.view.base.menu;

import unnamed.XmlMapping;

@XmlMapping(name = "NavigationItem")
public class NavigationItem implements Comparable<NavigationItem> {
	@XmlMapping(name = "ID")
	public int id;
	@XmlMapping(name = "IconRs")
	public int iconRes;
	public int activeIconRes;
	@XmlMapping(name = "Name")
	public String name;
	@XmlMapping(name = "Enable")
	public boolean enabled = false;
	public int badgeCount;
	public boolean showDot = false;
	public boolean selected = false;
	@XmlMapping(name = "Index")
	public int index;

	public NavigationItem() {
		super();
	}

	public NavigationItem(String title, int icon) {
		this.name = title;
		this.iconRes = icon;
	}

	@Override
	public int compareTo(NavigationItem i) {
		// Orders items ascending by index, so index 2 sorts before 5.
		return this.index - i.index;
	}

}

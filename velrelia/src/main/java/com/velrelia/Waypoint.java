/*
 * Holds every attribute of one waypoint in final fields, built once and compared by value, for
 * OziAPI.addWaypoint and the Waypoint overloads of deleteWaypoint and repositionWaypoint. Two
 * shorter constructors chain into the full one and fill the other attributes with defaults, mostly
 * OziAPI.DEFVAL and empty strings. The full constructor null-checks all seven reference arguments
 * and range-checks eight of the int arguments before assigning any field. number is not a
 * constructor argument: every constructor sets it to -1, and equals and hashCode ignore it.
 */
package com.velrelia;

import java.util.Calendar;

public class Waypoint {

	protected final String name;

	protected final int symbol;

	protected final Position position;

	protected final double altitude;

	protected final Calendar date;

	protected final int mapDisplayFormat;

	protected final int pointerDirection;

	protected final int garminDisplayFormat;

	protected final int foreColor;

	protected final int backColor;

	protected final int proximityDistance;

	protected final String description;

	protected final int fontSize;

	protected final int fontStyle;

	protected final int symbolSize;

	protected final int proximitySymbolPos;

	protected final double proximityTime;

	protected final int proximityRoute;

	protected final String fileAttachmentName;

	protected final String proximityFileAttachmentName;

	protected final String proximitySymbolName;

	protected final int number;

	public Waypoint(String name, int symbol, Position position) {

		// Defaults: altitude OziAPI.UNKALT and the current date. mapDisplayFormat,
		// pointerDirection, garminDisplayFormat, foreColor, backColor, fontSize, fontStyle and
		// symbolSize get OziAPI.DEFVAL. proximityDistance is 0 and description is "". Then
		// proximitySymbolPos 0, proximityTime 0, proximityRoute 1 and three empty strings follow.
		this(name, symbol, position, OziAPI.UNKALT, Calendar.getInstance(),
				OziAPI.DEFVAL, OziAPI.DEFVAL, OziAPI.DEFVAL, OziAPI.DEFVAL,
				OziAPI.DEFVAL, 0, "", OziAPI.DEFVAL, OziAPI.DEFVAL,
				OziAPI.DEFVAL, 0, 0, 1, "", "", "");
	}

	public Waypoint(String name, int symbol, Position position,
			double altitude, Calendar date, int mapDisplayFormat,
			int pointerDirection, int garminDisplayFormat, int foreColor,
			int backColor, int proximityDistance, String description,
			int fontSize, int fontStyle, int symbolSize) {

		// Adds only the trailing defaults: proximitySymbolPos 0, proximityTime 0, proximityRoute 1
		// and empty strings for the three names.
		this(name, symbol, position, altitude, date, mapDisplayFormat,
				pointerDirection, garminDisplayFormat, foreColor, backColor,
				proximityDistance, description, fontSize, fontStyle,
				symbolSize, 0, 0, 1, "", "", "");
	}

	/**
	 * proximityTime arrives as an int and is widened into the double field, so this constructor
	 * cannot pass a fractional time.
	 */
	public Waypoint(String name, int symbol, Position position,
			double altitude, Calendar date, int mapDisplayFormat,
			int pointerDirection, int garminDisplayFormat, int foreColor,
			int backColor, int proximityDistance, String description,
			int fontSize, int fontStyle, int symbolSize,
			int proximitySymbolPos, int proximityTime, int proximityRoute,
			String fileAttachmentName, String proximityFileAttachmentName,
			String proximitySymbolName) {

		// The checks run in this order and the first failure wins. Each throws
		// IllegalArgumentException naming the parameter.
		OziAPI.checkNotNull("name", name);
		OziAPI.checkNotNull("position", position);
		OziAPI.checkNotNull("date", date);
		OziAPI.checkBetween("mapDisplayFormat", OziAPI.DEFVAL, mapDisplayFormat, 8);
		OziAPI.checkNotNull("description", description);
		OziAPI.checkBetween("pointerDirection", OziAPI.DEFVAL, pointerDirection, 3);
		OziAPI.checkBetween("garminDisplayFormat", OziAPI.DEFVAL, garminDisplayFormat,
				2);
		// Colours accept -1 or 0 through 0xFFFFFF. For example, 0x1000000 fails with "foreColor =
		// 16777216, must be between -1 and 16777215".
		OziAPI.checkBetween("foreColor", OziAPI.DEFVAL, foreColor, 0xFFFFFF);
		OziAPI.checkBetween("backColor", OziAPI.DEFVAL, backColor, 0xFFFFFF);
		OziAPI.checkBetween("fontStyle", OziAPI.DEFVAL, fontStyle, 1);
		OziAPI.checkBetween("proximitySymbolPos", OziAPI.DEFVAL, proximitySymbolPos,
				7);
		OziAPI.checkBetween("proximityRoute", OziAPI.DEFVAL, proximityRoute, 2);
		OziAPI.checkNotNull("fileAttachementName", fileAttachmentName);
		OziAPI.checkNotNull("proximityFileAttachmentName",
				proximityFileAttachmentName);
		OziAPI.checkNotNull("proximitySymbolName", proximitySymbolName);

		// symbol, altitude, proximityDistance, fontSize, symbolSize and proximityTime had no range
		// check and are stored as given.
		this.name = name;
		this.symbol = symbol;
		this.position = position;
		this.altitude = altitude;
		this.date = date;
		this.mapDisplayFormat = mapDisplayFormat;
		this.pointerDirection = pointerDirection;
		this.garminDisplayFormat = garminDisplayFormat;
		this.foreColor = foreColor;
		this.backColor = backColor;
		this.proximityDistance = proximityDistance;
		this.description = description;
		this.fontSize = fontSize;
		this.fontStyle = fontStyle;
		this.symbolSize = symbolSize;
		this.proximitySymbolPos = proximitySymbolPos;
		this.proximityTime = proximityTime;
		this.proximityRoute = proximityRoute;
		this.fileAttachmentName = fileAttachmentName;
		this.proximityFileAttachmentName = proximityFileAttachmentName;
		this.proximitySymbolName = proximitySymbolName;
		// Always -1 here. OziAPI.repositionWaypoint(Waypoint, Position) forwards this value
		// through getNumber().
		this.number = -1;
	}

	@Override
	public boolean equals(Object that) {

		if (this == that) {
			return true;
		} else if (!(that instanceof Waypoint)) {
			return false;
		}

		Waypoint thatW = (Waypoint) that;
		// The strings, position and date can be dereferenced because the constructor rejected
		// nulls. Doubles are compared with ==, and number is not compared at all.
		return thatW.name.equals(this.name) && thatW.symbol == this.symbol
				&& thatW.position.equals(this.position)
				&& thatW.altitude == this.altitude
				&& thatW.date.equals(this.date)
				&& thatW.mapDisplayFormat == this.mapDisplayFormat
				&& thatW.pointerDirection == this.pointerDirection
				&& thatW.garminDisplayFormat == this.garminDisplayFormat
				&& thatW.foreColor == this.foreColor
				&& thatW.backColor == this.backColor
				&& thatW.proximityDistance == this.proximityDistance
				&& thatW.description.equals(this.description)
				&& thatW.fontSize == this.fontSize
				&& thatW.fontStyle == this.fontStyle
				&& thatW.symbolSize == this.symbolSize
				&& thatW.proximitySymbolPos == this.proximitySymbolPos
				&& thatW.proximityTime == this.proximityTime
				&& thatW.proximityRoute == this.proximityRoute
				&& thatW.fileAttachmentName.equals(this.fileAttachmentName)
				&& thatW.proximityFileAttachmentName
						.equals(this.proximityFileAttachmentName)
				&& thatW.proximitySymbolName.equals(this.proximitySymbolName);
	}

	@Override
	public int hashCode() {

		int hash = 23;
		hash = hash * 51 + this.name.hashCode();
		hash = hash * 51 + this.symbol;
		hash = hash * 51 + this.position.hashCode();
		// Doubles are folded as in Double.hashCode. Fields are mixed in the same order as equals,
		// and number is left out to match it.
		long l = Double.doubleToLongBits(this.altitude);
		hash = hash * 51 + (int) (l ^ (l >>> 32));
		hash = hash * 51 + this.date.hashCode();
		hash = hash * 51 + this.mapDisplayFormat;
		hash = hash * 51 + this.pointerDirection;
		hash = hash * 51 + this.garminDisplayFormat;
		hash = hash * 51 + this.foreColor;
		hash = hash * 51 + this.backColor;
		hash = hash * 51 + this.proximityDistance;
		hash = hash * 51 + this.description.hashCode();
		hash = hash * 51 + this.fontSize;
		hash = hash * 51 + this.fontStyle;
		hash = hash * 51 + this.symbolSize;
		hash = hash * 51 + this.proximitySymbolPos;
		l = Double.doubleToLongBits(this.proximityTime);
		hash = hash * 51 + (int) (l ^ (l >>> 32));
		hash = hash * 51 + this.proximityRoute;
		hash = hash * 51 + this.fileAttachmentName.hashCode();
		hash = hash * 51 + this.proximityFileAttachmentName.hashCode();
		hash = hash * 51 + this.proximitySymbolName.hashCode();
		return hash;
	}

	public final String getName() {
		return this.name;
	}

	public final int getSymbol() {
		return this.symbol;
	}

	public final Position getPosition() {
		return this.position;
	}

	public final double getAltitude() {
		return this.altitude;
	}

	public final Calendar getDate() {
		return this.date;
	}

	public final int getMapDisplayFormat() {
		return this.mapDisplayFormat;
	}

	public final int getPointerDirection() {
		return this.pointerDirection;
	}

	public final int getGarminDisplayFormat() {
		return this.garminDisplayFormat;
	}

	public final int getForeColor() {
		return this.foreColor;
	}

	public final int getBackColor() {
		return this.backColor;
	}

	public final int getProximityDistance() {
		return this.proximityDistance;
	}

	public final String getDescription() {
		return this.description;
	}

	public final int getFontSize() {
		return this.fontSize;
	}

	public final int getFontStyle() {
		return this.fontStyle;
	}

	public final int getSymbolSize() {
		return this.symbolSize;
	}

	public final int getProximitySymbolPos() {
		return this.proximitySymbolPos;
	}

	public final double getProximityTime() {
		return this.proximityTime;
	}

	public final int getProximityRoute() {
		return this.proximityRoute;
	}

	public final String getFileAttachmentName() {
		return this.fileAttachmentName;
	}

	public final String getProximityFileAttachmentName() {
		return this.proximityFileAttachmentName;
	}

	public final String getProximitySymbolName() {
		return this.proximitySymbolName;
	}

	public final int getNumber() {
		return this.number;
	}

	@Override
	public String toString() {
		// Example: name "Camp" and description "" give "Camp - ", then the position's own
		// toString, then " - " with nothing after it.
		return String.format("%s - %s - %s", this.name, this.position
				.toString(), this.description);
	}

}

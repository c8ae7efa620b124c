package qualavo;

import java.util.StringTokenizer;

/**
 * One waypoint read from a comma-separated line, with its fields in a fixed order. Waypoints sort
 * by date.
 */
public class OziWaypoint implements Comparable {

	public int number;

	public String name;

	public double latitude;

	public double longitude;

	public double date;

	public String symbol;

	public int status;

	public int mapDisplayFormat;

	public int foregroundColor;

	public int backgroundColor;

	public String description;

	public int pointerDirection;

	public int garminDisplayFormat;

	public double proximityDistance;

	public int altitude;

	public int fontSize;

	public int fontStyle;

	public int symbolSize;

	public int proximitySymbolPosition;

	public double proximityTime;

	public int proximity;

	public String fileAttachmentName;

	public String proximityFileAttachmentName;

	public String proximitySymbolName;

	private String lastToken;

	private String currentToken;

	public OziWaypoint(){

	}


	/**
	 * The tokenizer also returns the commas, so an empty field between two commas can be seen. An
	 * empty numeric field becomes 0, and fields past the end of the line come back as "".
	 */
	public OziWaypoint(String inString) {
		lastToken=",";
		StringTokenizer st = new StringTokenizer(inString, ",",true);
		// waypoint number
		number = parseIntString(getNextToken(st));// 1 = Waypoint number
		// waypoint name
		name = getNextToken(st);// 2 = Waypoint name
		latitude = parseDoubleString(getNextToken(st));
		longitude = parseDoubleString(getNextToken(st));
		date = parseDoubleString(getNextToken(st));// 5 = Date.
		symbol = getNextToken(st);// 6 = Symbol
		status = parseIntString(getNextToken(st));
		mapDisplayFormat = parseIntString(getNextToken(st));
		foregroundColor = parseIntString(getNextToken(st));
		backgroundColor = parseIntString(getNextToken(st));
		description = getNextToken(st);
		pointerDirection = parseIntString(getNextToken(st));
		garminDisplayFormat = parseIntString(getNextToken(st));
		proximityDistance = parseDoubleString(getNextToken(st));
		altitude = parseIntString(getNextToken(st));
		fontSize = parseIntString(getNextToken(st));
		fontStyle = parseIntString(getNextToken(st));
		symbolSize = parseIntString(getNextToken(st));
		proximitySymbolPosition = parseIntString(getNextToken(st));
		proximityTime = parseDoubleString(getNextToken(st));
		proximity = parseIntString(getNextToken(st));
		fileAttachmentName = getNextToken(st);
		proximityFileAttachmentName = getNextToken(st);
		proximitySymbolName = getNextToken(st);
	}

	/**
	 * Each call takes one value and the comma after it. A comma read first means the field is
	 * empty, so "a,,b" gives "a", then "", then the next value. Once the tokenizer runs out, every
	 * call returns "".
	 */
	public String getNextToken(StringTokenizer st) {
		try {
			currentToken=st.nextToken();
			if(currentToken.equalsIgnoreCase(",")){
				lastToken="";
				return "";
			}else{
				lastToken = currentToken;
				currentToken = st.hasMoreTokens() ? st.nextToken() : ",";
				return lastToken;
			}
		} catch (Exception e) {
			if(currentToken.equalsIgnoreCase(",")){
				lastToken="";
				return "";
			}else return "";
		}
	}

	/** compare OziWaypoints according to date
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	public int compareTo(Object o) {
		// Only equal waypoints compare as 0. Unequal waypoints with the same date are ordered by
		// the other fields that equals compares.
		if (!(o instanceof OziWaypoint))
			throw new RuntimeException();

		OziWaypoint ow = (OziWaypoint) o;
		if (ow.equals(this))
			return 0;
		if (ow.date > this.date)
		    return -1;
		else if (ow.date < this.date)
		    return 1;
		int c = name.compareTo(ow.name);
		if (c == 0) c = fileAttachmentName.compareTo(ow.fileAttachmentName);
		if (c == 0) c = Double.compare(latitude, ow.latitude);
		if (c == 0) c = Double.compare(longitude, ow.longitude);
		if (c == 0) c = String.valueOf(symbol).compareTo(String.valueOf(ow.symbol));
		if (c == 0) c = Integer.compare(status, ow.status);
		return c;
	}

	/** get the date of this waypoint as the number of milliseconds since 1st Jan 1970
	 * @return a long - milliseconds since 1970
	 */
	public long getJavaDate() {
		return ImageDateReader.millisSince1970(date).getTime();
	}

	public int parseIntString(String s) {
		if (s == null || s == "")
			return 0;
		// Spaces are removed before parsing, so " 12" reads as 12. Null gives 0.
		s = s.replaceAll(" ", "");
		return Integer.parseInt(s);
	}

	public double parseDoubleString(String s) {
		if (s == null || s == "")
			return 0;
		s = s.replaceAll(" ", "");
		return Double.parseDouble(s);
	}

	/** An oziwaypoint is deemed to be the same if it has the same name, latitude,
	 * longitude, date, symbol, status and attachment name
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof OziWaypoint))
			return false;
		OziWaypoint ow = (OziWaypoint) obj;
		// The name and the attachment name must not be null; only the symbol is checked for null.
		// The doubles must match exactly.
		if (name.equals(ow.name) &&
		    latitude == ow.latitude &&
			longitude == ow.longitude &&
			date == ow.date &&
			(symbol == null ? ow.symbol == null : symbol.equals(ow.symbol)) &&
			status == ow.status &&
			fileAttachmentName.equals(ow.fileAttachmentName))
			return true;
		else
			return false;
	}

    /** Find the distance from this waypoint to a location
     */
    public double distanceFrom(double lat, double lon) {
        return StringReplacer.distanceBetween(latitude,longitude,lat,lon);
    }

}

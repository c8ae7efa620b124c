/*
 * Reads JPEG metadata through the metadata-extractor library and turns tag lookups into strings by
 * reflection. A name such as Exif.Make is split into a directory class, resolved by getDirClass,
 * and a TAG_ constant whose int id is read from that class. The single lookup returns an empty
 * string on any caught failure. The full listing walks each directory's TAG_ fields and returns
 * null on failure. Both silence standard output while the library reads the file.
 */
package qualavo;

import com.drew.imaging.jpeg.JpegMetadataReader;
import com.drew.metadata.Directory;
import com.drew.metadata.Metadata;
import com.drew.metadata.MetadataException;

import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Perform a generic reading of the image metadata.
 */
public class GenericImageMetadataReader {
	
	/**
	 * Get the String description of the metadata in the form of Directory.Name
	 * @param f the file to read.
	 * @param name the metadata descriptor
	 * @return string containing the metadata or an empty string.
	 */
	@SuppressWarnings("deprecation")
	public static String getImageMetadata(File f, String name) {
		// The name must contain a dot: with none, indexOf gives -1 and substring throws before the
		// try. For example, Exif.Make yields ExifDirectory, class
		// com.drew.metadata.exif.ExifDirectory and tag TAG_Make.
		String directory = name.substring(0, name.indexOf("."));
		if (!directory.endsWith("Directory")) directory += "Directory";
		// Null for an unrecognised directory; Class.forName then throws inside the try, so the
		// method prints a message and returns an empty string.
		String dirClass = getDirClass(directory);
		String tag = name.substring(name.indexOf(".")+1);
		if (!tag.startsWith("TAG_")) tag = "TAG_"+tag;
		
		Object obj = null;
		try {
			Class<?> cl = Class.forName(dirClass);
			PrintStream out = System.out;
			// Standard output is replaced while the library reads and is restored in finally, so
			// even a throwing read leaves System.out as it was.
			System.setOut(new PrintStream(new NullOutputStream()));
			Metadata metadata;
			try {
				metadata = JpegMetadataReader.readMetadata(f);
			} finally {
				System.setOut(out);
			}
			Directory dir = metadata.getDirectory(cl);
			// getField finds only public fields, and the constant's int value is the tag id that
			// containsTag and getDescription take.
			Field dirField = dir.getClass().getField(tag);
			int val = dirField.getInt(dir);
			if (dir.containsTag(val)) {
				try{
					// A formatted description is preferred; if formatting throws
					// MetadataException, the raw string value is returned instead.
					return dir.getDescription(val);
				} catch (MetadataException e ){
					return dir.getString(val);
				}
			} else {
				return "";
			}
			
		} catch (Exception e) {
			System.out.println("Problem reading code metadata"+name);
			return "";
		}
		
	}
	
	/**
	 * Get the full metadata for the image expressed as a List of String arrays in the form [Directory, Tag, Description]
 	 * @param f the file to read.
	 * @return list of the metadata entries, or null if the file could not be read.
	 */
	@SuppressWarnings("deprecation")
	public static ArrayList getImageMetadata(File f) {
		// Collects one String array of directory name, tag constant name and description for each
		// tag present in the image.
		ArrayList aList = new ArrayList();
		try {
			PrintStream out = System.out;
			System.setOut(new PrintStream(new NullOutputStream()));
			Metadata metadata;
			try {
				metadata = JpegMetadataReader.readMetadata(f);
			} finally {
				System.setOut(out);
			}
			for (Iterator directories = metadata.getDirectoryIterator(); directories.hasNext();) {
				Directory dir = (Directory) directories.next();
				// Strips the package name and its dot, so com.drew.metadata.exif.ExifDirectory
				// becomes ExifDirectory.
				String dirName = dir.getClass().getName().substring(dir.getClass().getPackage().getName().length()+1);
				Field[] fields = dir.getClass().getFields();
				for (int i = 0; i < fields.length; i++) {
					Field field = fields[i];
					String tag = field.getName();
					// Only public fields whose names start with TAG_ are treated as tag ids; every
					// other public field is skipped.
					if (!tag.startsWith("TAG_")) continue;
					int val = field.getInt(dir);
					String desc = "";
					if (dir.containsTag(val)) {
						try {
							desc = dir.getDescription(val);
						} catch (MetadataException e) {
							desc = dir.getString(val);
						}
						// An entry is added only for a tag present in the image whose description,
						// or raw fallback, is not null.
						if (desc!=null)	aList.add(new String[] {dirName, tag, desc});
					} else {
						desc="empty";
					}
				}
				
			}
			return aList;
			
		} catch (Exception e) {
			// Any failure prints the stack trace and the method returns null rather than a partial
			// list.
			e.printStackTrace();
		}
		return null;
		
	}
	
	/**
	 * Maps a directory name, ignoring case, to a fully qualified class name, or returns null when
	 * no name matches.
	 */
	public static String getDirClass(String directory) {
		if (directory.equalsIgnoreCase("ExifDirectory"))
			return "com.drew.metadata.exif.ExifDirectory";
		if (directory.equalsIgnoreCase("CanonMakernoteDirectory"))
			return "com.drew.metadata.exif.CanonMakernoteDirectory";
		if (directory.equalsIgnoreCase("CasioMakernoteDirectory"))
			return "com.drew.metadata.exif.CasioMakernoteDirectory";
		if (directory.equalsIgnoreCase("ExifInteropDirectory"))
			return "com.drew.metadata.exif.ExifInteropDirectory";
		if (directory.equalsIgnoreCase("FujiFilmMakernoteDirectory"))
			return "com.drew.metadata.exif.FujiFilmMakernoteDirectory";
		if (directory.equalsIgnoreCase("NikonType1MakernoteDirectory"))
			return "com.drew.metadata.exif.NikonType1MakernoteDirectory";
		if (directory.equalsIgnoreCase("NikonType2MakernoteDirectory"))
			return "com.drew.metadata.exif.NikonType2MakernoteDirectory";
		if (directory.equalsIgnoreCase("OlympusMakernoteDirectory"))
			return "com.drew.metadata.exif.NikonType3MakernoteDirectory";
		if (directory.equalsIgnoreCase("OlympusMakernoteDirectory"))
			return "com.drew.metadata.exif.NikonType3MakernoteDirectory";
		if (directory.equalsIgnoreCase("IptcDirectory"))
			return "com.drew.metadata.iptc.IptcDirectory";
		if (directory.equalsIgnoreCase("JpegCommentDirectory"))
			return "com.drew.metadata.jpeg.JpegCommentDirectory";
		if (directory.equalsIgnoreCase("JpegDirectory"))
			return "com.drew.metadata.jpeg.JpegDirectory";
		if (directory.equalsIgnoreCase("GpsDirectory"))
			return "com.drew.metadata.exif.GpsDirectory";
		return null;
	}
	
	/**
	 * Runs the full listing on one fixed sample JPEG and prints the returned list.
	 */
	public static void main(String[] args) {
		File f = new File("i:/code/oziphototool/distr/testdata/parkphoto1.jpg");
		System.out.println(getImageMetadata(f));		
	}
}

/*
 * Loads a JPEG into an editable copy while keeping its metadata and first thumbnail, draws a
 * translucent rounded box and lines of text on it, and writes the result as a JPEG to a second
 * file. The constructor or setInput reads the image; setAlignment, setBackground, setText and
 * setResize store settings; resize and embedThumbnail act on the current image; watermark draws
 * and hands img to the IIOImage; saveImage writes that IIOImage. resize must run before watermark,
 * because only watermark puts the replaced image into what is saved.
 */
package qualavo;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.TextLayout;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.plugins.jpeg.JPEGImageWriteParam;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
* Watermarks an image.
*/

public class ImageWatermarker {

  /**
   * TOP and LEFT share 0, BOTTOM and RIGHT share 1, and CENTER is 2 on both axes, for the box
   * position and for the text inside the box.
   */
  public static final int TOP = 0;
  public static final int BOTTOM = 1;
  public static final int LEFT = 0;
  public static final int RIGHT = 1;
  public static final int CENTER = 2;
  
  private File input;
  private File output;
  private BufferedImage img;
  /**
   * Image, thumbnails and metadata that saveImage writes; it stays null when the input cannot be
   * opened or decoded, or its thumbnail cannot be read.
   */
  private IIOImage all;

  private int locy;
  private int locx;
  private int verticalAlign;
  private int horizontalAlign;

  private boolean drawBackground;
  private int backsizex = 0;
  private int backsizey = 0;
  private Color backColor;
  private float backAlpha;
  private int arc;

  private String text;
  private boolean drawText;
  private int textx;
  private int texty;
  private Font textFont;
  private Color textColor;
  private float textAlpha;

  /**
   * Top-left corner of the box, computed by watermark and read by drawText.
   */
  private int Xloc;
  private int Yloc;
  
  private int resizeDim;
  private boolean resize = false;
  
  /**
   * Type of the decoded image, with a custom type replaced by RGB; it is used for the copy, the
   * default metadata and the written destination type.
   */
  private int mainType;

  public ImageWatermarker(File input, File output) {
    setInput(input);
    this.output = output;
  }

  public void setInput(File input) {
    this.input = input;

    //Read in the default image      
    
    Iterator readers = ImageIO.getImageReadersByFormatName("jpeg");
    ImageReader reader = null;
    // Takes the first reader whose class is in the com.sun.imageio package; if none matches, the
    // last one listed is kept, so reader is null only when no JPEG reader is registered.
    while (readers.hasNext()) {
      reader = (ImageReader) readers.next();
      if (reader.getClass().getName().startsWith("com.sun.imageio"))
        break;
    }

    if (reader == null) {
      System.out.println("Cannot find core JPEG reader!");
      return;
    }
    
    ImageInputStream in = null;
    
    try{
      in = ImageIO.createImageInputStream(input);
    }
    catch (IOException e){
      System.out.println("a");
      e.printStackTrace();
    }
    // An image that cannot be opened or decoded leaves img and all unset, so no copy is made.
    if (in == null) return;
    reader.setInput(in, true);

    BufferedImage temp = null;
    try {
      temp = reader.read(0);
      mainType = temp.getType();
      // The decoded image is copied into a new image of the same type, and mainType is kept so
      // saveImage writes with the same destination type. A custom type, such as a JPEG with a
      // colour profile gives, is copied as RGB.
      if (mainType == BufferedImage.TYPE_CUSTOM) mainType = BufferedImage.TYPE_INT_RGB;
      img = new BufferedImage(temp.getWidth(), temp.getHeight(),mainType);
      img.getGraphics().drawImage(temp, 0,0, null);
      
    }
    catch (java.io.IOException io) {
      System.out.println("b");
      io.printStackTrace();
      try { in.close(); } catch (IOException e) {}
      reader.dispose();
      return;
    }

    //Read the Metadata and thumbnails
    IIOMetadata meta = null;
    
    // Merges the writer's default metadata for mainType into the image's own native tree. Any
    // IOException here, including a tree the merge rejects, leaves meta null, and then no metadata
    // or thumbnail reaches the output.
    try {
      meta = reader.getImageMetadata(0);
      ImageWriter writer = getJPEGWriter();
      JPEGImageWriteParam jpegParams = (JPEGImageWriteParam)writer.getDefaultWriteParam();
      IIOMetadata defaultMetaData = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromBufferedImageType(mainType),jpegParams); 
      meta.mergeTree(meta.getNativeMetadataFormatName(), defaultMetaData.getAsTree(defaultMetaData.getNativeMetadataFormatName()));
    }
    catch (IOException e) {
      System.out.println("Warning - Metadata in image is not standard and can not be properly read (Maybe APP0 in wierd place!). Will not write metadata or thumbnails.");
      meta = null;
    }

    
    try {
      // Only the first thumbnail is kept, and only when the metadata could be used.
      if ((meta !=null) && reader.hasThumbnails(0)){
        ArrayList thums = new ArrayList();
        thums.add(reader.readThumbnail(0,0));
        all = new IIOImage(img,thums,meta);
      }
      else all = new IIOImage(img,null,meta);
    }
    catch (IOException e) {
      System.out.println("d");
      e.printStackTrace();
    }    
    
    try{
      in.close();
    }
    catch (IOException e){
      System.out.println("e");
      e.printStackTrace();
    }
    reader.dispose();
  
  }
  
  /**
   * Searches every metadata format tree the object offers, depth first, for a node named app0JFIF
   * in any letter case.
   */
  public boolean hasJFIF(IIOMetadata metadata){
    String[] names = metadata.getMetadataFormatNames();
    for (int i=0; i < names.length; i++){
      if (containsJFIF(metadata.getAsTree(names[i]))){
        return true;
      }
    }
    return false;
  }
  
  public boolean containsJFIF(Node node){
    if (node.getNodeName().equalsIgnoreCase("app0JFIF")) return true;
    NodeList nodes = node.getChildNodes();
    for (int i=0; i < nodes.getLength();i++){
      if (containsJFIF(nodes.item(i))) return true;
    }
    return false;
  }
  
  public BufferedImage copyImage(BufferedImage in){
    BufferedImage temp = new BufferedImage(in.getWidth(),in.getHeight(), BufferedImage.TYPE_INT_ARGB);
    temp.getGraphics().drawImage(in,0,0, null);
    return temp;
  }

  public void setOutput(File output) {
    this.output = output;
  }

  /**
   * x and y are distances from the chosen edge; with CENTER on an axis the distance is ignored and
   * the box is centred using its size from setBackground.
   */
  public void setAlignment(int x, int y, int vert, int horiz){
    this.locx = x;
    this.locy = y;
    this.verticalAlign = vert;
    this.horizontalAlign = horiz;
  }

  /**
   * The box size is also used for centring and for placing text, so it matters even when only text
   * is drawn; without this call both sizes stay 0.
   */
  public void setBackground(int sizex, int sizey, Color color, float alpha, int arc){
    drawBackground = true;
    backsizex = sizex;
    backsizey = sizey;
    backColor = color;
    backAlpha = alpha;
    this.arc = arc;
  }

  /**
   * textx and texty are alignment constants for the text inside the box, not pixel positions.
   */
  public void setText(String text, int textx, int texty, Font f, Color c, float textAlpha){
    drawText = true;
    this.text = text;
    this.textx = textx;
    this.texty = texty;
    textFont = f;
    textColor = c;
    this.textAlpha = textAlpha;
  }
  
  public void setResize(int dim){
    resizeDim = dim;
    resize = true;
  }
  
  /**
   * Replaces img only; the IIOImage still holds the earlier image until watermark stores the new
   * one.
   */
  public void resize(){
    if (resize && img != null){
			img = ThumbnailGenerator.generateThumbnail(img, resizeDim);
    }
  }
  
  /**
   * Adds a thumbnail built from the current img, and only when the IIOImage exists and has none.
   */
  public void embedThumbnail(int dim){
    if (all != null && all.getNumThumbnails() <= 0){
      BufferedImage thumb = ThumbnailGenerator.generateThumbnail(img,dim);
      ArrayList thums = new ArrayList();
      thums.add(thumb);
      all.setThumbnails(thums);
    }
  }

  /**
   * Returns null when input or output is unset or the input could not be read. Otherwise it draws
   * onto img and stores the result in the IIOImage that saveImage writes.
   */
  public BufferedImage watermark() {
    if (input == null || output == null || img == null) return null;

    Graphics2D g2 = (Graphics2D) img.getGraphics();

    // Example: RIGHT with locx 200 on a 1600-wide image gives Xloc 1400, the box's left side;
    // CENTER with a 300-wide box gives 800 minus 150, which is 650. Vertical placement works the
    // same way with locy and backsizey.
    Xloc = 0;
    Yloc = 0;
    if (horizontalAlign == LEFT){
      Xloc = locx;
    }
    else if (horizontalAlign == RIGHT){
      Xloc = img.getWidth() - locx;
    }
    else if (horizontalAlign == CENTER){
      Xloc = (img.getWidth()/2)-(backsizex/2);
    }

    if (verticalAlign == TOP){
      Yloc = locy;
    }
    else if (verticalAlign == BOTTOM){
      Yloc = img.getHeight() - locy;
    }
    else if (verticalAlign == CENTER){
      Yloc = (img.getHeight()/2)-(backsizey/2);
    }

    if (drawBackground){
      g2.setColor(backColor);
      // Each part sets its own composite, so the box and the text have separate opacities.
      g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,backAlpha));
      g2.fillRoundRect(Xloc,Yloc,backsizex,backsizey,arc,arc);
    }

    if (drawText){
      g2.setColor(textColor);
      g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,textAlpha));
      g2.setFont(textFont);
      // One height, measured on the whole string, serves as the line spacing; the string is then
      // split on each character of the delimiter set, and each piece is drawn as a numbered line
      // starting at 1.
      int height = (int) (new TextLayout(text,g2.getFont(),g2.getFontRenderContext()).getBounds().getHeight());
      StringTokenizer tokens = new StringTokenizer(text,"ÕÒ");
      int lines = tokens.countTokens();
      int index =1;
      while (tokens.hasMoreTokens()){
        String line = tokens.nextToken();
        drawText(g2,line,index,lines,height);
        index++;
      }
    }
    all.setRenderedImage(img);
    return img;
  }

  /**
   * Places one line's baseline inside the box; the local locx and locy hide the fields of the same
   * name. RIGHT uses the line's own width to end it at the box's right edge. With 3 lines of
   * height 20 in an 80-high box at Yloc 100, TOP gives baselines 120, 140, 160, BOTTOM gives 140,
   * 160, 180 and CENTER gives 130, 150, 170.
   */
  public void drawText(Graphics2D g2, String text, int lineNumber, int lines, int height){
    int width = (int) (new TextLayout(text,g2.getFont(),g2.getFontRenderContext()).getBounds().getWidth());
    int locx = 0;
    int locy = 0;
    if (textx == LEFT){
      locx = Xloc;
    }
    else if (textx == RIGHT){
      locx = (Xloc + backsizex) - width;
    }
    else if (textx == CENTER){
      locx = (Xloc + (backsizex/2)) - (width/2);
    }

    if (texty == TOP){
      locy = Yloc + (lineNumber * height);
    }
    else if (texty == BOTTOM){
      locy = Yloc + backsizey - ((lines-lineNumber)* height);
    }
    else if (texty == CENTER){
      locy = Yloc + (backsizey/2) - ((lines * height)/2) + (lineNumber*height);
    }

    g2.drawString(text,locx,locy);
  }

  /**
   * Chooses a writer the same way setInput chooses a reader; it returns null only when no JPEG
   * writer is registered.
   */
  public ImageWriter getJPEGWriter(){
    Iterator writers = ImageIO.getImageWritersByFormatName("jpeg");
    ImageWriter writer = null;

    while (writers.hasNext()) {

      writer = (ImageWriter) writers.next();

      if (writer.getClass().getName().startsWith("com.sun.imageio"))
        break;
    }
    return writer;
  }

  public void saveImage(){
    // Nothing is written when output is the same file as input, or the input could not be read.
    if (input.equals(output) || all == null) return;

    ImageWriter writer = getJPEGWriter();

    if (writer == null) {
      System.out.println("Cannot find core JPEG writer!");
      return;
    }

    JPEGImageWriteParam jpegParams = (JPEGImageWriteParam)writer.getDefaultWriteParam();

    jpegParams.setCompressionMode(JPEGImageWriteParam.MODE_EXPLICIT);
    // Writes with the type recorded at read time, so the output keeps the decoded image's pixel
    // layout.
    jpegParams.setDestinationType(ImageTypeSpecifier.createFromBufferedImageType(mainType));

    try {
      // Quality comes from the jpgCompression property; a missing, non-numeric or out-of-range
      // value is printed and the parameter's default quality is kept.
      jpegParams.setCompressionQuality(
          Float.parseFloat(
          QualaVoMain.watermarkProperties.getProperty("jpgCompression")));
    }
    catch (Exception e) {
      System.out.println(e);
    	e.printStackTrace();
    }

    jpegParams.setOptimizeHuffmanTables(true);

    ImageOutputStream ios=null;

    try{
      ios = ImageIO.createImageOutputStream(output);
    }
    catch (IOException e){
      System.out.println("Something wrong creating output stream");
      return;
    }

    writer.setOutput(ios);

    try {
      // The stream metadata argument is null; image metadata and thumbnails come from the
      // IIOImage.
      writer.write(null,all,jpegParams);
    }
    catch (IOException e) {
      e.printStackTrace();
      System.out.println(e.getMessage());
      System.out.println("Something wrong writing images with explicit compression parameters");
      System.out.println("Trying again without explicitly setting the compression quality");
      // The retry starts the file again and uses no write parameters at all; if that also fails,
      // nothing more is tried.
      try{
        ios.close();
        output.delete();
        ios = ImageIO.createImageOutputStream(output);
        writer.setOutput(ios);
        writer.write(null,all,null);
        System.out.println("OK!");
      }
      catch (IOException e2){
        System.out.println("Failed writing image again - giving up");
      }
    }
    if (ios != null) try{
      ios.close();
    }
    catch (IOException e){
      e.printStackTrace();
    }

    writer.dispose();

  }


}

/*
 * Builds an RGB image in memory and saves it as PNG. The constructor sizes the buffer and creates
 * the file if absent; pixels come from writeData or from drawing via getGraphics, then writeToFile
 * writes the buffer out.
 */
package com.mitano.seastar.libs.sscommonlibs.tools.img;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public class ImageWriter {
	final BufferedImage img;
	final int width, height;
	final File file;
	public ImageWriter(String fileName, int width, int height) throws IOException
	{
		this.file = new File(fileName);
		this.width = width;
		this.height  = height;
		img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		if(!this.file.exists())
			if(!this.file.createNewFile())
				throw new IOException("can't create file");
			
	}
	public void writeData(PointMapper mp){
		// A null mapper leaves the image untouched; otherwise each pixel takes the packed RGB int
		// its mapper returns.
		if(mp!=null)
			for(int x=0;x<width;x++)
				for(int y=0;y<height;y++)
					img.setRGB(x,y,mp.getPoint(x, y));
	}
	public void writeToFile() throws IOException
	{
		ImageIO.write(img, "PNG", file);
	}
	public Graphics getGraphics(){return img.getGraphics();}
	public interface PointMapper{
		public int getPoint(int x,int y);
	}
}

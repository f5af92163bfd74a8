/*
 * Cuts a sprite sheet into frames described by a text file. loadSprites counts the "<spr" tags in
 * path.sprites to size the array and loads path.png once. It then reads each tag's attributes and
 * clones the given rectangle from the sheet. disposeSprites frees the cloned regions.
 */
package com.taltavik.platform;

import java.io.IOException;

public class SpriteFrame
{
	public Bitmap region;
	public int offsetX,offsetY,originalWidth,originalHeight;

	public static SpriteFrame[] loadSprites(String path) throws IOException
	{
		final String data   = ResourceLoader.loadText(path+".sprites");
		
		int i = 0,frames = 0;

		while((i=data.indexOf("<spr",i+1))!=-1)
			frames++;

		final SpriteFrame[] result = new SpriteFrame[frames];

		i = -1;
		Bitmap source = new Bitmap(path + ".png");
		
		for(int f=0;f<frames;f++)
		{
			result[f] = new SpriteFrame();
			
			// find start....
			i = data.indexOf("<spr",i);
			int x,y,w,h;
			
			// Each attribute is searched from the end of the previous value, so within a tag they
			// must appear in the order x, y, w, h, fx, fy, fw, fh; for example x="4" y="8" w="32"
			// h="16" clones the 32 by 16 area at (4, 8).
			i = data.indexOf("x=\"",i);
			i += "x=\"".length();
			int e = data.indexOf("\"",i);
			// A value that is not a whole number throws NumberFormatException out of loadSprites.
			x = Integer.parseInt(data.substring(i,e));
			
			i = data.indexOf("y=\"",e);
			i += "y=\"".length();
			e = data.indexOf("\"",i);
			y = Integer.parseInt(data.substring(i,e));
			
			i = data.indexOf("w=\"",e);
			i += "w=\"".length();
			e = data.indexOf("\"",i);
			w = Integer.parseInt(data.substring(i,e));

			i = data.indexOf("h=\"",e);
			i += "h=\"".length();
			e = data.indexOf("\"",i);
			h = Integer.parseInt(data.substring(i,e));

			//===================================================
			i = data.indexOf("fx=\"",e);
			i += "fx=\"".length();
			e = data.indexOf("\"",i);
			result[f].offsetX = Integer.parseInt(data.substring(i,e));
			//===================================================
			i = data.indexOf("fy=\"",e);
			i += "fy=\"".length();
			e = data.indexOf("\"",i);
			result[f].offsetY = Integer.parseInt(data.substring(i,e));
			//===================================================
			i = data.indexOf("fw=\"",e);
			i += "fw=\"".length();
			e = data.indexOf("\"",i);
			result[f].originalWidth = Integer.parseInt(data.substring(i,e));
			//===================================================
			i = data.indexOf("fh=\"",e);
			i += "fh=\"".length();
			e = data.indexOf("\"",i);
			result[f].originalHeight = Integer.parseInt(data.substring(i,e));
			
			// extract region and feed....
			result[f].region = Bitmap.cloneRegion(source,x,y,w,h);
		}

		return result;

	}

	/**
	 * Null arrays, null frames and frames without a region are skipped.
	 */
	public static void disposeSprites(SpriteFrame[] frames)
	{
		if(frames!=null)
		{
			for(int f=0;f<frames.length;f++)
			{
				if(frames[f]!=null)
				{
					if(frames[f].region!=null)
					{
						frames[f].region.dispose();
					}
				}
			}
		}
	}
}

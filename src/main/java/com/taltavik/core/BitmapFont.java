/*
 * Loads a bitmap font by parsing `<spr` entries from a .sprites text file, cutting each glyph out
 * of the matching .png sheet and storing it under its one-character name. It then takes space
 * width, line height and baseline from the B glyph, or from the 3 glyph if that fails. toGlyphs
 * turns a string into glyphs, which the draw methods lay out left to right: each glyph moves the
 * pen by its advance times the x scale, and each character with no glyph moves it by spaceWidth.
 * draw, drawTinted and drawScaled all end in drawScaledXY, and drawWithColorRuns repeats that
 * layout with per-index colours. measureWidth sums the same advances at scale 1.
 */
package com.taltavik.core;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.KeyValueStore;
import com.taltavik.platform.ResourceLoader;

import java.io.IOException;

/**
 * Bitmap font read from a ".sprites" description and a ".png" glyph sheet.
 */
public class BitmapFont {

    /**
     * Distance between tab stops; the n-th tab in a drawn string puts the pen at n times this
     * value, unscaled.
     */
    public final int tabWidth = 50;
    /**
     * Glyphs keyed by a one-character string, the sprite name read from the description.
     */
    public KeyValueStore<String, Glyph> glyphs;
    Bitmap sheet;
    /**
     * Advance used for any character with no glyph, such as space, whose blank name is skipped
     * while loading.
     */
    public int spaceWidth;
    public int lineHeight;
    public float baseline;

    public BitmapFont(String fileName) throws IOException {
        glyphs = new KeyValueStore<>();

        Glyph glyph;
        int x, y, w, h, fx, fy;
        String s;
       
        int n, nameEnd, end, pos;

        int k = 0;

        String buf = ResourceLoader.loadText(fileName + ".sprites");

        // Count the sprites in the string
        n = 0;
        pos = 0;
        // Searching from pos + 1 moves past the previous hit each time; n bounds the parsing loop
        // below, and a skipped blank entry still uses up one pass.
        while ((pos = buf.indexOf("<spr", pos + 1)) != -1) {
            n++;
        }

        sheet = new Bitmap(fileName + ".png");
         
        
        
        for (int pass = 0; pass < n; pass++) {

            // Find the name attribute
            k = buf.indexOf("<spr name=\"", k) + 11;
             end = buf.indexOf("x=", k);
            // The name ends at the last quote before x=. For name="A" x="3" the backward walk
            // stops on the quote after A, so s is "A".
            nameEnd = end;
            while (true) {
                if (buf.charAt(nameEnd) == '\"') {
                    break;
                }
                nameEnd--;
            }
            s = buf.substring(k, nameEnd);

            // An empty name stands for the quote character; blank names are skipped
            if (s.equals("")) {
                s = "\"";
            } else if (s.trim().equals("")) {
                continue;
            }

            // Read x
            k = buf.indexOf("x=\"", k) + 3;
            end = buf.indexOf("\"", k);
            x = Integer.parseInt(buf.substring(k, end));

            // Read y
            k = buf.indexOf("y=\"", k) + 3;
            end = buf.indexOf("\"", k);
            y = Integer.parseInt(buf.substring(k, end));

            // Read width
            k = buf.indexOf("w=\"", k) + 3;
            end = buf.indexOf("\"", k);
            w = Integer.parseInt(buf.substring(k, end));

            // Read height
            k = buf.indexOf("h=\"", k) + 3;
            end = buf.indexOf("\"", k);
            h = Integer.parseInt(buf.substring(k, end));

            // Read fx
            k = buf.indexOf("fx=\"", k) + 4;
            end = buf.indexOf("\"", k);
            fx = Integer.parseInt(buf.substring(k, end));

            // Read fy
            k = buf.indexOf("fy=\"", k) + 4;
            end = buf.indexOf("\"", k);
            fy = Integer.parseInt(buf.substring(k, end));

            // Zero-size entries are still parsed, so k moves past them, but no glyph is stored.
            if (w != 0 && h != 0) {

                glyph = new Glyph();
                glyph.image = sheet.cloneRegion(sheet, x, y, w, h);
                glyph.image.fileName +=" > " + s;
                // advance is the width added after the glyph, and offsetY is its vertical
                // offset against baseline.
                glyph.advance = fx;
                glyph.offsetY = fy;

                glyphs.put(s, glyph);

            }
        }
        // Metrics come from the B glyph; if reading it throws, they are taken from the 3 glyph
        // instead.
        try{
      spaceWidth = glyphs.get("B").image.getWidth();
        lineHeight = glyphs.get("B").image.getHeight();
        baseline = glyphs.get("B").offsetY;
        }catch(Exception e){
          spaceWidth = glyphs.get("3").image.getWidth();
        lineHeight = glyphs.get("3").image.getHeight();
        baseline = glyphs.get("3").offsetY; 
        }
    }

  
     public Glyph[] toGlyphs( String s) {
       
         // Characters without a glyph stay null in the array, and callers turn null into a
         // spaceWidth gap.
         Glyph[] list = new Glyph[s.length()];
        for (int k = 0; k < s.length(); k++) {
         
           list[k] = glyphs.get(String.valueOf(s.charAt(k)) + "");
            
            // A tab becomes the shared Glyph.tab marker, which the draw methods compare by
            // identity.
            if (s.charAt(k)  == '\t') {
                list[k]  = Glyph.tab;
            }
        }

      
        return list;
    }

    public int measureWidth(String s) {

        int width = 0;
        Glyph glyph;

        for (int i = 0; i < s.length(); i++) {

            // Tabs get no special case here, unlike drawing. With advances 10 for A and 12 for B
            // and spaceWidth 6, "A B" measures 28.
            glyph = glyphs.get(String.valueOf(s.charAt(i)));

            if (glyph==null) {
                width += spaceWidth;
            } else {
                width += glyph.advance;
            }
        }
        return width;
    }

    public int getLineHeight() {
        return lineHeight;
    }

    public void draw(String text, PolygonSpriteBatch g, float x, float y) {
        // Coordinates are truncated to int, and the text is drawn untinted at full alpha.
        drawTinted(text, g, (int) x, (int) y, 255, 255, 255, 255);
    }

    public void drawTinted(String text, PolygonSpriteBatch g, int x, int y, int ra, int ga, int ba, int aa) {
        drawScaledXY(text, g, x, y, ra, ga, ba, aa, 1.0f, 1.0f);
    }

    public void drawScaled(String text, PolygonSpriteBatch g, float x, float y, int ra, int ga, int ba, int aa, float s) {
        drawScaledXY(text, g, x, y, ra, ga, ba, aa, s, s);
    }

    public void drawScaledXY(String text, PolygonSpriteBatch g, float x, float y, int ra, int ga, int ba, int aa, float sx, float sy) {
        // xo is the pen offset from x; each glyph moves it by its advance times sx.
        float xo = 0;
        Glyph[] list = toGlyphs(text);
        int tabcount=0;
        for (int i = 0; i < list.length; i++) {
            if (list[i] == null) {
                xo += spaceWidth * sx;
            } else {
                if(list[i] == Glyph.tab){
                    tabcount++;
                    // The pen jumps to an absolute stop counted from the start of this call, so
                    // with tabWidth 50 the second tab sets xo to 100, whatever was drawn before
                    // it.
                    xo = tabcount * tabWidth;
                } else {
                // The glyph is drawn at y + (offsetY - baseline) * sy. Baseline 20, offsetY 24
                // and sy 2 give y + 8.
                Bitmap.drawTinted(g, list[i].image, (x + xo), (list[i].offsetY * sy + y - baseline * sy), -1, -1, -1, -1, ra, ga, ba, aa, 0, 0, 0, sx, sy);
                  xo += list[i].advance * sx;
            }
        }
      
    }
}

/**
 * Draws like drawScaledXY, but picks each glyph's colour by its index in s, starting white; runs
 * needs at least one group of six.
 */
public void drawWithColorRuns(String s, PolygonSpriteBatch g, float x, float y, int[] runs, float sx, float sy){
    int ra=255,ga=255,ba=255,aa=255;
    int run = 0;
    float xo = 0;
    Glyph[] list = toGlyphs(s);
    int tabcount=0;
        for (int i = 0; i < list.length; i++) {
            // Null glyphs skip the run check, so the pointer only advances when a drawn glyph sits
            // on a run's last index.
            if (list[i] == null) {
                xo += spaceWidth * sx;
            } else {
                // runs holds groups of six: first index, last index, r, g, b, a
                if (i  >= runs[run]&& i  <=runs[run+1]) {
                    
                     // With runs {0,2,255,0,0,255,5,6,0,255,0,255}, indices 0 to 2 get the first
                     // colour, and the pointer then moves to 6. Indices 3 and 4 draw white, and 5
                     // and 6 get the second colour.
                     ra =runs[run+2];ga=runs[run+3];ba=runs[run+4];aa=runs[run+5];
                      if (i==runs[run+1] && runs.length > run+6) {
                        run += 6;
                    }
                 } else {
                 // Indices outside the current run are drawn white and opaque.
                 ra=255;ga=255;ba=255;aa=255;
               }
              if(list[i] == Glyph.tab){
                    tabcount++;
                   xo = tabcount * tabWidth;
                } else {
                Bitmap.drawTinted(g, list[i].image, (x + xo), (list[i].offsetY * sy + y - baseline * sy), -1, -1, -1, -1, ra, ga, ba, aa, 0, 0, 0, sx, sy);
                  xo += list[i].advance * sx;
            }
        }
      
    }
}
    public void dispose() {
    }

  
}

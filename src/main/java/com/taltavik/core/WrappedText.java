/*
 * Breaks a string into lines that fit a pixel width at the font scale, keeping only as many as fit
 * the height. draw places those lines in the box with left, centre or right and top, middle or
 * bottom alignment. drawGlyphs draws the same lines as runs centred on a point, prepared by
 * buildGlyphs. Lines and glyphs are built by layout, which the constructor calls once.
 */
package com.taltavik.core;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.platform.SimpleList;

public class WrappedText {
	public BitmapFont font;
	public int maxWidth;
	public int maxHeight;
	public float fontSize;
	public float scale;
	public SimpleList lines;
	int lineCount;
	float glyphScale;
	private GlyphData[] glyphs;
	private String text;

	private final int marginLeft = 0;
	private final int marginTop = 0;
	private final int marginRight = 0;

	private int alignX;
	private int alignY;
	private Point style;
	private BitmapFont fontCache;
	private boolean hidden;

	private WrappedText() {

	}

	public WrappedText(BitmapFont font, int w, int h, String text, float size) {
		this.text = text;
		this.font = font;
		this.maxWidth = w;
		this.maxHeight = h;
		this.fontSize = (size);
		scale = 1f;
		style = new Point();
		setAlignX(0);
		setAlignY(0);
		layout();
	}

	public void setAlignX(int align) {
		alignX = align;
	}

	public void setAlignY(int align) {
		alignY = align;
	}

	/**
	 * From now on draw shows nothing.
	 */
	public void hide() {
		hidden = true;
	}

	public void draw(PolygonSpriteBatch g2, float x, float y) {
		if (hidden)
			return;
		// Draw lines
		float linePitch = (font.lineHeight + 3)* fontSize;
		for (int i = 0; i < lineCount; i++) {
			String str = (String) lines.get(i);
			float xPos = x;
			
			// alignX 0 is left, 1 centre and 2 right, and any other value leaves xPos at x;
			// centring halves maxWidth with integer division.
			switch (alignX) {
			case 0:
				xPos = x;
				break;

			case 1:
				xPos = x + maxWidth / 2 - font.measureWidth(str) * scale * fontSize * 0.5f;
				break;

			case 2:
				xPos = x + maxWidth - font.measureWidth(str) * scale * fontSize;
				break;
			}

			
			float yPos = y;
			switch (alignY) {
			case 0:
				yPos = y + linePitch * i;
				break;

			case 1:
				yPos = y + i * linePitch - lineCount * linePitch * 0.5f + maxHeight / 2;
				break;

			case 2:
				yPos = y + i * linePitch + maxHeight - font.getLineHeight() * scale * fontSize;
				break;
			}

			font.drawScaled(str, g2, xPos, yPos, 255, 255, 255, 255, fontSize*scale);
		}
	}

	public void drawGlyphs(PolygonSpriteBatch g2, float x, float y, float size, int r, int g, int b, int t) {
		int len = glyphs.length;
		for (int i = 0; i < len; i++) {
			// A glyph without pixel data is drawn as plain text tinted r, g, b, t; with pixels set
			// it goes through colour-run drawing.
			if (glyphs[i].pixels == null)
				this.fontCache.drawScaled(glyphs[i].name, g2, x + glyphs[i].offsetX, y + glyphs[i].offsetY, r, g, b, t,
						size*glyphScale);
			else
				this.fontCache.drawWithColorRuns(glyphs[i].name, g2, x + glyphs[i].offsetX, y + glyphs[i].offsetY,
						glyphs[i].pixels, size*glyphScale, size*glyphScale);
		}
	}

	public WrappedText copy() {
		WrappedText f = new WrappedText();
		f.text = text;
		f.font = font;

		// The copy shares the same lines list and style Point with this one.
		f.lines = lines;

		f.scale = scale;
		f.fontSize = fontSize;
		f.maxWidth = maxWidth;
		f.maxHeight = maxHeight;
		f.lineCount = lineCount;

		f.alignX = alignX;
		f.alignY = alignY;
		f.style = style;
		return f;
	}

	public void layout() {

		int width;
		int height;

		width = maxWidth;
		height = maxHeight;

		// Wraps greedily on spaces: a word stays on the current line while the line plus a space
		// and the word fits the width. Otherwise the line is flushed and the word starts the next
		// one, and newlines inside a flushed line split it into several.
		String words[] = text.split(" ");
		lines = new SimpleList();
		String line = "";
		for (String w : words) {
			if (font.measureWidth(line + " " + w) * fontSize <= (width)) {
				line += " " + w;
			} else {
				for (String s : line.split("\n")) {
					lines.add(s.trim());
				}
				line = w;
			}
		}
		for (String s : line.split("\n")) {
			lines.add(s.trim());
		}
		// The line starts empty, so a first word too wide flushes an empty line first; that line
		// is dropped unless the text begins with a newline.
		if (((String) lines.get(0)).equals("") && !text.startsWith("\n")) {
			lines.removeAt(0);
		}

		// number of lines that fit into the height
		this.lineCount = (int) (height / ((font.lineHeight + 3)*fontSize));

		lineCount = lineCount > lines.size() ? lines.size() : lineCount;
		buildGlyphs();
	}

	/**
	 * One glyph run per shown line for drawGlyphs, each centred on the drawGlyphs origin and the
	 * block of lines centred vertically on it.
	 */
	private void buildGlyphs() {
		fontCache = font;
		glyphScale = fontSize;
		float linePitch = (font.lineHeight + 3) * glyphScale;
		glyphs = new GlyphData[lineCount];
		for (int i = 0; i < lineCount; i++) {
			glyphs[i] = new GlyphData();
			glyphs[i].name = (String) lines.get(i);
			glyphs[i].offsetX = (int) (-font.measureWidth(glyphs[i].name) * glyphScale / 2);
			// Offsets truncate toward zero, so 3 lines at pitch 23 give -34, -11 and 11.
			glyphs[i].offsetY = (int) ((i - lineCount / 2f) * linePitch);
		}
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Returns copy() without calling super.clone().
		return copy();
	}

}

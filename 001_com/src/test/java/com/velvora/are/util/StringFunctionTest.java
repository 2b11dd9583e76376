package com.velvora.are.util;

import static org.junit.Assert.*;

import org.junit.Test;

public class StringFunctionTest {

	@Test
	public void splitsAndReadsParts() {
		assertNull(StringFunction.toStringArray(null, "|"));
		assertEquals(1, StringFunction.toStringArray("abc", "|").length);
		assertArrayEquals(new String[] { "a", "b", "c" }, StringFunction.toStringArray("a|b|c", "|"));
		assertEquals("05", StringFunction.getSeparate("2024/05/31", "/", 2));
		assertEquals("", StringFunction.getSeparate("2024/05", "/", 3));
		assertEquals(2, StringFunction.getOccurTimes("a<%/*~BEGIN~b<%/*~BEGIN~", "<%/*~BEGIN~"));
		assertEquals("x.y.z", StringFunction.replace("x(y(z", "(", "."));
		assertEquals("f.doc", StringFunction.getFileName("c:\\up\\f.doc"));
	}

	@Test
	public void readsProfileStrings() {
		String sHeader = "[Editable=true;CodeAreaID=Main;SubControlID=X;ControlID=Btn1;]";
		assertEquals("Main", StringFunction.getProfileString(sHeader, "CodeAreaID"));
		assertEquals("Btn1", StringFunction.getProfileString(sHeader, "ControlID"));
		assertNull(StringFunction.getProfileString(sHeader, "Describe"));
		assertEquals("select 1", StringFunction.getXProfileString("[SQL]select 1[/SQL][REPEATBODY]b[/REPEATBODY]", "[SQL]", "[/SQL]"));
	}

	@Test
	public void replacesAndRepeatsMacros() throws Exception {
		ASValuePool vpArgs = new ASValuePool();
		vpArgs.setAttribute("CustomerID", "C01");
		vpArgs.setAttribute("Empty", null);
		assertEquals("id=C01,e=,#{Other}", StringFunction.macroReplace(vpArgs, "id=#{CustomerID},e=#{Empty},#{Other}", "#{", "}"));
		String[][] sAttributes = { { "Name", "n1" }, { "Size", "3" } };
		assertEquals("n1:3", StringFunction.macroReplace(sAttributes, "[ATTRIBUTE]Name[/ATTRIBUTE]:[ATTRIBUTE]Size[/ATTRIBUTE]", "[ATTRIBUTE]", "[/ATTRIBUTE]"));
		assertEquals("<a>;<b>;", StringFunction.macroRepeat(new String[] { "a", "b" }, "<[VALUE]>;"));
		assertTrue(StringFunction.setAttribute(sAttributes, "Size", "4"));
		assertFalse(StringFunction.setAttribute(sAttributes, "Color", "red"));
		assertEquals("4", StringFunction.getAttribute(sAttributes, "Size"));
	}

	@Test
	public void movesAccountMonthsAndDates() throws Exception {
		assertEquals("2023/05", StringFunction.getRelativeAccountMonth("2024/05", "Year", -1));
		assertEquals("2023/12", StringFunction.getRelativeAccountMonth("2024/01", "Month", -1));
		assertEquals("2023/11", StringFunction.getRelativeAccountMonth("2024/02", "Month", -3));
		assertEquals("2024/02/29", StringFunction.getRelativeDate("2024/03/01", -1));
		assertTrue(StringFunction.getTodayNow().matches("\\d{4}/\\d{2}/\\d{2} \\d{2}:\\d{2}:\\d{2}"));
	}
}

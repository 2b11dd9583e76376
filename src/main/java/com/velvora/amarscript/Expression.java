/*
 * Evaluates a text expression to an Any. Text that starts with select plus whitespace runs as SQL.
 * Otherwise, each bracketed select is first replaced by a literal, and the rest is read by a
 * recursive-descent parser. The parse methods run from lowest to highest precedence (or, and, not,
 * compare, add, multiply, unary, primary), each calling the next, and all of them advance the
 * shared cursor iPos over sText. The bRun flag is passed down so that branches not taken by or,
 * and or iif are still checked for syntax but never computed.
 */
package com.velvora.amarscript;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;

import java.sql.Types;
import java.util.Arrays;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表达式求值。
 * 文本以select开头时作为SQL执行，取第一行第一列；否则按表达式计算：
 * 数字、'字符串'、true、false、括号、负号、* / + -(+也连接字符串)、= == != <> < <= > >=、and、or、not、iif(条件,值1,值2)
 */
public class Expression {
	// 数字可带指数，如1.2E7、1.0E-4
	private static final Pattern NUMBER = Pattern.compile("(\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d+)?");
	/**
	 * The single cursor that every parse method reads and advances; accept moves it only on a
	 * match.
	 */
	private String sText;
	private int iPos;

	private Expression(String sText) {
		this.sText = sText;
	}

	public static Any getExpressionValue(String sText, Transaction Sqlca) throws Exception {
		if (isSelect(sText)) return getSqlValue(sText, Sqlca);
		Expression exp = new Expression(pretreatMethod(sText, Sqlca));
		Any aResult = exp.parseOr(true);
		exp.skipBlank();
		// Trailing text, as in "1 2", leaves iPos short of the end and is rejected as a level-1
		// error instead of being ignored.
		if (exp.iPos < exp.sText.length()) throw exp.error();
		return aResult;
	}

	/**
	 * 用常量的值替换表达式中的常量名(#Name)，长的名称先替换
	 */
	public static String pretreatConstant(String sText, String[][] sConstants) {
		if (sConstants == null) return sText;
		String[][] sSorted = sConstants.clone();
		Arrays.sort(sSorted, new Comparator<String[]>() {
			public int compare(String[] o1, String[] o2) {
				// Longest name first, so #AB is replaced before #A could consume its prefix; the
				// sort works on a copy, so the caller's array order is kept.
				return o2[0].length() - o1[0].length();
			}
		});
		// A null value is inserted as empty text through DataConvert.toString.
		for (int i = 0; i < sSorted.length; i++)
			sText = StringFunction.replace(sText, sSorted[i][0], DataConvert.toString(sSorted[i][1]));
		return sText;
	}

	/**
	 * 把表达式中每个括号内的查询(select ...)换成其值的字面量
	 */
	public static String pretreatMethod(String sText, Transaction Sqlca) throws Exception {
		if (sText == null) return null;
		// bQuoted flips on every quote, so a doubled quote '' inside a literal flips twice and
		// leaves the state unchanged.
		boolean bQuoted = false;
		for (int iBegin = 0; iBegin < sText.length(); iBegin++) {
			// '...'内的括号是文本
			if (sText.charAt(iBegin) == '\'') bQuoted = !bQuoted;
			if (bQuoted || sText.charAt(iBegin) != '(') continue;
			// findClose throws for an unclosed bracket even when its content is not a select.
			int iEnd = findClose(sText, iBegin);
			String sInner = sText.substring(iBegin + 1, iEnd);
			// Plain grouping brackets stay as they are, and the loop goes on inside them, so a
			// select nested deeper is still found.
			if (!isSelect(sInner)) continue;
			Any aValue = getSqlValue(sInner, Sqlca);
			// Numbers are inserted bare. Text is quoted with inner quotes doubled, so a'b becomes
			// 'a''b', the same literal form parsePrimary reads.
			String sLiteral = aValue.getType().equals("Number") ? aValue.stringValue()
					: "'" + StringFunction.replace(aValue.stringValue(), "'", "''") + "'";
			sText = sText.substring(0, iBegin) + sLiteral + sText.substring(iEnd + 1);
			// Moves the index onto the last inserted character so the loop continues right after
			// the literal and its quotes never toggle bQuoted. For example, inserting 42 at 5 sets
			// iBegin to 6, and the next check is at 7.
			iBegin += sLiteral.length() - 1;
		}
		return sText;
	}

	private static boolean isSelect(String sText) {
		String sTrim = sText.trim();
		// Whitespace must follow the word, so selection or select( are not treated as SQL.
		return sTrim.length() > 6 && sTrim.substring(0, 6).equalsIgnoreCase("select") && Character.isWhitespace(sTrim.charAt(6));
	}

	private static int findClose(String sText, int iOpen) throws ExpressionException {
		// The first character is the opening bracket, which raises the depth to 1; the matching
		// close is the one that brings it back to 0.
		int iDepth = 0;
		boolean bQuoted = false;
		for (int i = iOpen; i < sText.length(); i++) {
			char c = sText.charAt(i);
			if (c == '\'') bQuoted = !bQuoted;
			else if (!bQuoted && c == '(') iDepth++;
			else if (!bQuoted && c == ')' && --iDepth == 0) return i;
		}
		throw new ExpressionException("表达式括号不匹配:" + sText);
	}

	private static Any getSqlValue(String sSql, Transaction Sqlca) throws Exception {
		ASResultSet rs = Sqlca.getASResultSet(sSql.trim());
		try {
			// No row, or a null first column, is a level-2 error: the expression is valid but has
			// no value on this data.
			if (!rs.next() || rs.getString(1) == null) throw new ExpressionException("查询没有取到值:" + sSql, 2);
			// Numeric JDBC column types become Number; every other type, dates included, comes
			// back as String text.
			switch (rs.getMetaData().getColumnType(1)) {
				case Types.TINYINT: case Types.SMALLINT: case Types.INTEGER: case Types.BIGINT:
				case Types.DECIMAL: case Types.NUMERIC: case Types.FLOAT: case Types.REAL: case Types.DOUBLE:
					return new Any(rs.getDouble(1));
				default:
					return new Any("String", rs.getString(1));
			}
		} finally {
			rs.close();
		}
	}

	private ExpressionException error() {
		// Level 1 marks malformed text, and iPos shows how far parsing got.
		return new ExpressionException("表达式[" + sText + "]在位置" + iPos + "处有误", 1);
	}

	private void skipBlank() {
		while (iPos < sText.length() && Character.isWhitespace(sText.charAt(iPos))) iPos++;
	}

	/**
	 * 下一个符号是sToken时跳过它并返回true；字母组成的符号须整词匹配
	 */
	private boolean accept(String sToken) {
		skipBlank();
		// Matching ignores case, so AND, Or and TRUE are accepted.
		if (!sText.regionMatches(true, iPos, sToken, 0, sToken.length())) return false;
		int iEnd = iPos + sToken.length();
		// A word token must not run on into a letter or digit, so "order" does not match "or";
		// symbol tokens skip this check.
		if (Character.isLetter(sToken.charAt(0)) && iEnd < sText.length() && Character.isLetterOrDigit(sText.charAt(iEnd))) return false;
		iPos = iEnd;
		return true;
	}

	private void expect(String sToken) throws ExpressionException {
		if (!accept(sToken)) throw error();
	}

	// bRun为false时只分析不计算，用于不取的分支
	private Any parseOr(boolean bRun) throws Exception {
		Any aLeft = parseAnd(bRun);
		while (accept("or")) {
			// When the left side is true, the right side is parsed with bRun false, so in 1=1 or
			// 1/0=1 the division is never done.
			boolean bLeft = bRun && aLeft.booleanValue();
			Any aRight = parseAnd(bRun && !bLeft);
			// The result is always a Boolean, even when both operands are numbers.
			aLeft = new Any(bLeft || (bRun && aRight.booleanValue()));
		}
		return aLeft;
	}

	private Any parseAnd(boolean bRun) throws Exception {
		Any aLeft = parseNot(bRun);
		while (accept("and")) {
			boolean bLeft = bRun && aLeft.booleanValue();
			// The right side runs only when the left side is true, and bLeft is false whenever
			// bRun is false.
			Any aRight = parseNot(bLeft);
			aLeft = new Any(bLeft && aRight.booleanValue());
		}
		return aLeft;
	}

	private Any parseNot(boolean bRun) throws Exception {
		if (accept("not")) {
			Any aValue = parseNot(bRun);
			// In a skipped branch this returns false without reading the operand's value.
			return new Any(bRun && !aValue.booleanValue());
		}
		return parseCompare(bRun);
	}

	private Any parseCompare(boolean bRun) throws Exception {
		Any aLeft = parseAdd(bRun);
		// Two-character operators come first so that <= is not read as < followed by =, and == is
		// not read as =; the index i picks the switch case below.
		String[] sOperators = { "==", "!=", "<>", "<=", ">=", "=", "<", ">" };
		for (int i = 0; i < sOperators.length; i++) {
			if (!accept(sOperators[i])) continue;
			Any aRight = parseAdd(bRun);
			// Only one comparison is consumed, so in 1<2<3 the remaining <3 is left for the caller
			// to reject.
			if (!bRun) return new Any(false);
			int iCompare;
			// Text is compared lexically only when both sides are String, so '10' < '9' is true.
			// For '10' against 9 the text is read as a number.
			if (aLeft.getType().equals("String") && aRight.getType().equals("String"))
				iCompare = aLeft.stringValue().compareTo(aRight.stringValue());
			else
				iCompare = Double.compare(aLeft.doubleValue(), aRight.doubleValue());
			switch (i) {
				case 0: case 5: return new Any(iCompare == 0);
				case 1: case 2: return new Any(iCompare != 0);
				case 3: return new Any(iCompare <= 0);
				case 4: return new Any(iCompare >= 0);
				case 6: return new Any(iCompare < 0);
				default: return new Any(iCompare > 0);
			}
		}
		return aLeft;
	}

	private Any parseAdd(boolean bRun) throws Exception {
		Any aLeft = parseMultiply(bRun);
		while (true) {
			boolean bPlus = accept("+");
			// The loop makes the operators left-associative: 5-2-1 gives 2.
			if (!bPlus && !accept("-")) return aLeft;
			Any aRight = parseMultiply(bRun);
			if (!bRun) continue;
			// + joins text when either side is String, so 'A'+1 gives A1 and 1+2+'x' gives 3x; -
			// always works on numbers.
			if (bPlus && (aLeft.getType().equals("String") || aRight.getType().equals("String")))
				aLeft = new Any("String", aLeft.stringValue() + aRight.stringValue());
			else
				aLeft = new Any(bPlus ? aLeft.doubleValue() + aRight.doubleValue() : aLeft.doubleValue() - aRight.doubleValue());
		}
	}

	private Any parseMultiply(boolean bRun) throws Exception {
		Any aLeft = parseUnary(bRun);
		while (true) {
			boolean bTimes = accept("*");
			if (!bTimes && !accept("/")) return aLeft;
			Any aRight = parseUnary(bRun);
			if (!bRun) continue;
			// A zero divisor gives a level-2 error instead of an infinite result.
			if (bTimes) aLeft = new Any(aLeft.doubleValue() * aRight.doubleValue());
			else if (aRight.doubleValue() == 0) throw new ExpressionException("表达式[" + sText + "]除数为0", 2);
			else aLeft = new Any(aLeft.doubleValue() / aRight.doubleValue());
		}
	}

	private Any parseUnary(boolean bRun) throws Exception {
		if (accept("-")) {
			Any aValue = parseUnary(bRun);
			// A skipped branch returns the operand unchanged, since its value is never used.
			return bRun ? new Any(-aValue.doubleValue()) : aValue;
		}
		return parsePrimary(bRun);
	}

	private Any parsePrimary(boolean bRun) throws Exception {
		skipBlank();
		if (accept("(")) {
			Any aValue = parseOr(bRun);
			expect(")");
			return aValue;
		}
		if (accept("true")) return new Any(true);
		if (accept("false")) return new Any(false);
		// Only the branch chosen by the condition runs, so iif(1=0, 1/0, 2) gives 2 without
		// dividing.
		if (accept("iif")) {
			expect("(");
			Any aCondition = parseOr(bRun);
			expect(",");
			boolean bCondition = bRun && aCondition.booleanValue();
			Any aTrue = parseOr(bCondition);
			expect(",");
			Any aFalse = parseOr(bRun && !bCondition);
			expect(")");
			return bCondition ? aTrue : aFalse;
		}
		if (iPos < sText.length() && sText.charAt(iPos) == '\'') {
			StringBuffer sbValue = new StringBuffer();
			while (true) {
				// A quote directly followed by another quote is an escaped quote, so 'it''s' reads
				// as it's.
				int iQuote = sText.indexOf('\'', iPos + 1);
				if (iQuote < 0) throw error();
				sbValue.append(sText, iPos + 1, iQuote);
				iPos = iQuote + 1;
				if (iPos >= sText.length() || sText.charAt(iPos) != '\'') break;
				sbValue.append('\'');
			}
			return new Any("String", sbValue.toString());
		}
		// region plus lookingAt anchors the match at iPos without needing to reach the end. The
		// pattern has no sign, because parseUnary handles minus; a bare name fails here as a
		// level-1 error.
		Matcher mNumber = NUMBER.matcher(sText).region(iPos, sText.length());
		if (!mNumber.lookingAt()) throw error();
		iPos = mNumber.end();
		return new Any(Double.parseDouble(mNumber.group()));
	}
}

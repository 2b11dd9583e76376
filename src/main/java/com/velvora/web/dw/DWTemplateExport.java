/*
 * Turns the visible columns of a data window into a seven-column description table, writes it as a
 * GBK-encoded HTML page under a fixed download directory, zips that page and registers the zip
 * through BizFileComp. genFile drives the flow: getElements reads column attributes and, for
 * drop-downs, queries the code list. genFile then renders the rows, calls zipFileEx and returns
 * the record result. The only shared state is the save directory set in the constructor.
 */
package com.velvora.web.dw;

import com.velvora.are.ARE;
import com.velvora.awe.common.BizFileComp;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 导出模板定义
 * 输出为Excel格式/html表格
 * 
 */
public class DWTemplateExport {
	/**
	 * Directory for generated pages and zips; set once by the constructor and used by genFile for
	 * both files.
	 */
	private String fileSavePath = "";

	public DWTemplateExport() {
		fileSavePath = "/tmp/DownLoad/Template";
		File dFile = new File(fileSavePath);
		boolean bDir = false;
		// A failed mkdirs is only logged; the later createNewFile in genFile then throws
		// IOException.
		if (!dFile.exists()) {
			bDir = dFile.mkdirs();
			if (!bDir) {
				ARE.getLog(this.getClass()).error("mkdirs[" + fileSavePath + "] failed");
			}
		}
	}

	/**
	 * 提取相应数据到Vector<String[]>中
	 * @param dwTemp
	 * @param Sqlca
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	private Vector getElements(ASDataWindow dwTemp, Transaction Sqlca)
			throws Exception {
		ASResultSet rs = null;
		Vector<ASColumn> columns = dwTemp.DataObject.Columns;
		Vector tempElements = new Vector();
		int i;
		// Each visible column yields one String[7]: header, input mode, data source, display
		// format, required flag, credit note and remark, in the same order as the table header
		// genFile writes.
		for (i = 0; i < columns.size(); i++) {
			String[] elem = new String[7];
			ASColumn col = columns.get(i);
			boolean isDDW = false;
			String sVisible = col.getAttribute("Visible");
			if(sVisible == null) sVisible = "";
			// Only a Visible value of exactly "1" is exported; null or any other value skips the
			// column.
			if (!sVisible.equals("1")) continue;

			// 名称
			elem[0] = col.getAttribute("Header");// 名称

			// 输入方式Code_Library EditStyle
			elem[1] = col.getAttribute("EditStyle");
			if (elem[1] == null) elem[1] = "";
			if (elem[1].equals("1")) {
				elem[1] = "文本框";// 特殊处理
				// A text box whose Unit carries an input button is reported as a selection box,
				// e.g. a Unit of "<input type=button ...>" gives 选择框.
				String sExts = col.getAttribute("Unit");
				if (sExts == null) sExts = "";
				if (sExts.indexOf("<input") >= 0 && sExts.indexOf("type=button") >= 0)
					elem[1] = "选择框";// 特殊处理
			} else if (elem[1].equals("2")) {
				elem[1] = "下拉列表";
				isDDW = true;
			} else if (elem[1].equals("3")) {
				elem[1] = "文本区";
			} else
				elem[1] = "**不正常**";

			// 数据来源Code_Library ReadOnly 需要结合 elem[1]
			elem[2] = col.getAttribute("ReadOnly");
			if (elem[2] == null) elem[2] = "";
			if (elem[2].equals("1")) elem[2] = "自动显示";
			else if (elem[2].equals("0"))
				elem[2] = "手工输入";
			else
				elem[2] = "**不正常**";

			// 显示格式Code_Library CheckFormat>=10 
			elem[3] = col.getAttribute("CheckFormat");
			if (elem[3] == null) elem[3] = "";
			// Codes 1 to 5 map to fixed labels, and any other all-digit code of 10 or more is
			// shown as a number, so "12" gives 数字 while "7" or "abc" gives the abnormal marker.
			if (elem[3].equals("1")) elem[3] = "字符串";
			else if (elem[3].equals("2"))
				elem[3] = "数字";
			else if (elem[3].equals("3"))
				elem[3] = "日期";
			else if (elem[3].equals("4"))
				elem[3] = "时间";
			else if (elem[3].equals("5"))
				elem[3] = "整数";
			else if (elem[3].matches("\\d+") && Integer.parseInt(elem[3]) >= 10)
				elem[3] = "数字";
			else
				elem[3] = "**不正常**";

			// 必输项
			elem[4] = col.getAttribute("Required");
			if (elem[4] == null) elem[4] = "";
			if (elem[4].equals("1"))
				elem[4] = "是";
			else if (elem[4].equals("0"))
				elem[4] = "否";
			else
				elem[4] = "**不正常**";

			// 征信说明 来源于Unit
			elem[5] = col.getAttribute("Unit");
			if (elem[5] == null) elem[5] = "";
			// The marker must start after position 0 of Unit, since indexOf has to be greater than
			// zero; the first of M, C and O that matches wins.
			if (elem[5].indexOf("(征信 M)")>0)
				elem[5] = "必输项(M)";
			else if (elem[5].indexOf("(征信 C)")>0)
				elem[5] = "有条件选择(C)";
			else if (elem[5].indexOf("(征信 O)")>0)
				elem[5] = "可选(O)";
			else
				elem[5] = "";

			// 备注
			String sRemark = "";
			if (isDDW) {
				String s = col.getAttribute("EditSource");
				// EditSource is expected as "type:source"; split keeps only the text between the
				// first and second colon as the source, and a value with no colon has no second
				// piece to read.
				String sSourceType = s.split(":")[0];
				String sSource = s.split(":")[1];
				if (sSourceType == null) sSourceType = "";
				if (sSource == null) sSource = "";
				if (sSourceType.equalsIgnoreCase("Code")) {
					sRemark = "列表包括：";
					// Single quotes in the code number are doubled before it is placed inside the
					// SQL literal.
					rs = Sqlca.getASResultSet("select ItemName from CODE_LIBRARY where CodeNo='"	+ sSource.replace("'", "''") + "' order by sortno asc");
					int count = 0;
					while (rs.next()) {
						sRemark += "<br/>&nbsp;&nbsp;" + rs.getString("ItemName");
						count++;
					}
					// Closing the statement releases each query's cursor before the next column is
					// processed.
					rs.getStatement().close();
					rs = null;
					// Long lists are replaced by a reference: with 6 items the remark becomes
					// 参考代码表： plus the code number, while with 5 the items stay listed.
					if (count > 5) {
						sRemark = "参考代码表：" + sSource;
					}
				} else if (sSourceType.equalsIgnoreCase("CodeTable")) {
					sRemark = "列表包括：&nbsp;&nbsp;" + sSource;
				} else if (sSourceType.equalsIgnoreCase("SQL")) {
					sRemark = "列表包括：&nbsp;&nbsp;";
					// Here the source text itself is run as the query, and the second column of
					// each row is listed.
					rs = Sqlca.getASResultSet(sSource);
					int count = 0;
					while (rs.next()) {
						sRemark += "<br/>&nbsp;&nbsp;" + rs.getString(2);
						count++;
					}
					rs.getStatement().close();
					rs = null;
					if (count > 5) {
						sRemark = "参考代码表：" + sSource;
					}
				}
			} else {
				String sUnit = col.getAttribute("Unit");
				if (sUnit == null) sUnit = "";
				// Units naming a measure (year, yuan, square metre and so on) are shown as 单位, and
				// percent or per-mille signs as 后缀; any other Unit leaves the remark empty.
				if (sUnit.indexOf("年") >= 0 || sUnit.indexOf("月") >= 0
						|| sUnit.indexOf("日") >= 0 || sUnit.indexOf("元") >= 0
						|| sUnit.indexOf("万") >= 0 || sUnit.indexOf("股") >= 0
						|| sUnit.indexOf("平方米") >= 0 || sUnit.indexOf("里") >= 0) {
					sRemark = "单位：" + sUnit;
				} else if (sUnit.indexOf("%") >= 0 || sUnit.indexOf("﹪")>= 0 || sUnit.indexOf("‰")>= 0) {
					sRemark = "后缀：" + sUnit;
				}
			}
			elem[6] = sRemark;

			tempElements.add(elem);
		}
		return tempElements;
	}

	/**
	 * 生成模板文件，压缩后返回文件记录编号
	 * @param dwTemp
	 * @param Sqlca
	 * @param ext 文件扩展名
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public String genFile(ASDataWindow dwTemp, Transaction Sqlca, String ext)
			throws Exception {
		Vector list = getElements(dwTemp, Sqlca);

		SimpleDateFormat sdf_temp = new SimpleDateFormat("yyyyMMdd_HHmmssSSS");
		// A millisecond timestamp and the exporting thread name both the sheet and the zip, so two
		// exports in the same millisecond get names of their own.
		String sNow = sdf_temp.format(new java.util.Date()) + "_" + Thread.currentThread().getId();
		// The stem ends in the numeric thread id, so the page and the zip share it and differ only
		// in extension; the caller's ext decides the page's suffix, while the content is always
		// HTML.
		String sSourceName = sNow + ext;
		String xlsFileName = fileSavePath + "/" + sSourceName;
		String sFileZipName = fileSavePath + "/" + sNow + ".zip";

		File xlsFile = new File(xlsFileName);
		// Opening the stream below would create the file anyway, and any existing content is
		// truncated.
		if (!xlsFile.exists()) xlsFile.createNewFile();
		// 创建新文件
		try (FileOutputStream xlsFileOut = new FileOutputStream(xlsFile)) {
			StringBuffer sb = new StringBuffer();
			sb.append("<html leftmargin='5%' topmargin='auto'>");
			sb.append("<head>");
			sb.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=gb_2312-80\">");
			sb.append("</head>");
			sb.append("<body>");
			sb.append("<table>");
			sb.append("<tbody>");
			// 表头
			sb.append("<tr>");
			sb.append("<th>要素名称</th>");
			sb.append("<th>输入方式</th>");
			sb.append("<th>数据来源</th>");
			sb.append("<th>显示格式</th>");
			sb.append("<th>必输项</th>");
			sb.append("<th>征信说明</th>");
			sb.append("<th>备注</th>");
			sb.append("</tr>");
			// 输出数据行
			String[] row;
			for (int i = 0; i < list.size(); i++) {
				row = (String[]) list.get(i);
				sb.append("<tr>");
				// Cells are written unescaped, so the <br/> and &nbsp; markup built into remarks
				// renders as line breaks and spaces.
				sb.append("<td>" + row[0] + "</td>");
				sb.append("<td>" + row[1] + "</td>");
				sb.append("<td>" + row[2] + "</td>");
				sb.append("<td>" + row[3] + "</td>");
				sb.append("<td>" + row[4] + "</td>");
				sb.append("<td>" + row[5] + "</td>");
				sb.append("<td>" + row[6] + "</td>");
				sb.append("</tr>");
			}
			sb.append("</tbody>");
			sb.append("</table>");
			sb.append("</body>");
			sb.append("</html>");
			// 写入
			xlsFileOut.write(sb.toString().getBytes("GBK"));
		}
		
		// 压缩文件
		DWTemplateExport.zipFileEx(fileSavePath, sSourceName, sFileZipName);

		// 生成file记录
		return BizFileComp.createOrUpdateRecord(sFileZipName,
				"DW显示模板导出",
				"{DoNo:" + dwTemp.DataObject.getDoNo() + "}", "true");
	}

	/**
	 * 压缩文件
	 * 
	 * @param FilePath
	 *            源文件目录
	 * @param FileName
	 *            源文件名
	 * @param ZipFileName
	 *            目标文件名（含有绝对路径）
	 * @throws IOException
	 */
	public static void zipFileEx(String FilePath, String FileName,
			String ZipFileName) throws IOException {
		// The separator is "/" whenever the path contains one, otherwise a backslash; for
		// "/tmp/DownLoad/Template" a "/" is appended before the file name. An empty path makes
		// substring throw.
		String sSlash = "\\";
		if (FilePath.indexOf("/") >= 0) sSlash = "/";
		// 确保源文件路径以(\)或(/)结尾
		if (!sSlash.equals(FilePath.substring(FilePath.length() - 1))) {
			FilePath = FilePath + sSlash;
		}

		try (ZipOutputStream os = new ZipOutputStream(new FileOutputStream(ZipFileName));
			FileInputStream fs = new FileInputStream(FilePath.concat(FileName));) {
				// The entry holds only the bare file name, so the zip carries no directory
				// structure.
				ZipEntry ze = new ZipEntry(FileName);
				ze.setMethod(ZipEntry.DEFLATED);
				os.putNextEntry(ze);
				byte[] buff = new byte[1024];
				int n = 0;
				// read returns -1 at end of file, which ends the 1 KB copy loop; the source file
				// is left on disk.
				while ((n = fs.read(buff, 0, buff.length)) > 0) {
					os.write(buff, 0, n);
				}
				os.closeEntry();
			}
	}
}

/*
 * Exports a data window's retrieved rows into a streamed Excel workbook, zips it in a download
 * directory and registers the zip through BizFileComp. The constructor fixes that directory from
 * configuration. exportExcel then writes a header row from the visible column attributes, one row
 * per result-set record up to a row limit, and an optional summary row. getCellFormat turns each
 * column's check-format code into an Excel format string, which also decides whether a cell is
 * written as text, date or number. Sheet column positions count only visible columns, so every
 * loop must skip the same columns.
 */
package com.velvora.web.dw;

import com.velvora.are.ARE;
import com.velvora.are.lang.StringX;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.awe.common.BizFileComp;
import com.velvora.config.ASConfigure;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormat;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;

public class ASDataWindowExporter implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Default directory, replaced in the constructor by the DWDownloadFilePath setting when that
	 * is non-empty.
	 */
	private String sDWDownloadPath = "/tmp/DownLoad";//导出文件路径
	public ASDataWindowExporter(){
		try {
			// A failure while reading configuration is only logged at debug level, and the default
			// path stays in place.
			ASConfigure curConfig = ASConfigure.getInstance();
			if (curConfig!=null) {
				String sDWDownloadFilePath = curConfig.getConfigure("DWDownloadFilePath");
				if(!StringX.isEmpty(sDWDownloadFilePath)) sDWDownloadPath = sDWDownloadFilePath;
			}
		} catch( Exception e ){ARE.getLog(getClass()).debug("-------获取导出文件路径错误！--------",e);}
		// The directory is created up front so later FileOutputStream calls have a parent; a
		// failed mkdirs is logged, not thrown.
		File dFile = new File(sDWDownloadPath);
		if(!dFile.exists()) {
			if (!dFile.mkdirs()) {
				ARE.getLog(getClass()).error("mkdirs["+sDWDownloadPath+"] failed");
			}
		}
		
	}
	
	/**
	 * iRows caps the number of data rows written; the returned value is whatever
	 * BizFileComp.createOrUpdateRecord gives for the zip.
	 */
	public String exportExcel(ASDataWindow dw , Transaction Sqlca, int iRows , String fileType) throws Exception {
		// The millisecond timestamp and the exporting thread name the xlsx and zip files, so two
		// exports in the same millisecond get names of their own.
		SimpleDateFormat sdf_temp = new SimpleDateFormat("yyyyMMdd_HHmmssSSS");
		String sNow = sdf_temp.format(new Date()) + "_" + Thread.currentThread().getId();
		
		if(StringX.isEmpty(fileType) || !fileType.equals("xls") || !fileType.equals("xlsx"))fileType="xlsx";
		
		//文件名
		String sSourceName = sNow+"." + fileType;
		// The workbook is written to this path and then zipped to sFileZipName, both in the
		// download directory.
		String sFileName = sDWDownloadPath+"/"+sNow+"." + fileType;
		String sFileZipName = sDWDownloadPath+"/"+sNow+".zip";
		try(OutputStream os = new FileOutputStream(sFileName)){
			ASDataObject DataObject = dw.DataObject;
			int colSize = DataObject.Columns.size();  //导出的列数
			Workbook wb = new SXSSFWorkbook(SXSSFWorkbook.DEFAULT_WINDOW_SIZE); //内存中保留100行，超过100行将被刷新到磁盘
			Sheet sheet = wb.createSheet("数据导出");
			sheet.createFreezePane(1, 1); //冻结第一行和第一列
			DataFormat format = wb.createDataFormat();//设置数据格式
			CellStyle headStyle = getHeadCellStyle(wb.createCellStyle());
			CellStyle[] bodyStyles = new CellStyle[colSize]; //每列一个单元格样式
			CellStyle dateCellStyle = wb.createCellStyle();
			//列属性：0表头，1字段名，2是否显示，8对齐方式，12检查格式，14列合计类型，17单位
			String[][] colAttrs = new String[colSize][22];
			double[]   colTotals = new double[colSize];//记录列的合计数
			int cellIndex = 0;
			Row row0 = sheet.createRow(0);
			// A column is exported only if Visible is "1" and it is not MultiSelectionFlag; the
			// row and summary loops repeat this test, and it must stay identical or cells shift
			// under the wrong headers.
			for(int i = 0; i < colSize; i++) {
				colTotals[i] = 0;
				colAttrs[i][0]  = DataObject.getColumnAttribute(i,"Header");
				colAttrs[i][1]  = DataObject.getColumnAttribute(i,"Name");
				colAttrs[i][2]  = DataObject.getColumnAttribute(i,"Visible");
				colAttrs[i][8]  = DataObject.getColumnAttribute(i,"Align");
				colAttrs[i][12] = DataObject.getColumnAttribute(i,"CheckFormat");
				colAttrs[i][14] = DataObject.getColumnAttribute(i,"ColumnType");
				colAttrs[i][17] = DataObject.getColumnAttribute(i, "Unit");
				//不可见字段跳过
				if (!"1".equals(colAttrs[i][2]) || "MultiSelectionFlag".equals(colAttrs[i][1])) {
					continue;
				}
				//设置列样式
				CellStyle cellStyle = wb.createCellStyle();
				cellStyle.setWrapText(false);
				cellStyle.setAlignment(getCellAlign(colAttrs[i][8])); //设定对齐方式
				String cellFormat = getCellFormat(colAttrs[i][12]);
				cellStyle.setDataFormat(format.getFormat(cellFormat)); //设置数据格式
				sheet.setDefaultColumnStyle(cellIndex, cellStyle);
				//设置列头
				Cell cell = row0.createCell(cellIndex);
				cell.setCellStyle(headStyle);
				cell.setCellValue(colAttrs[i][0] + colAttrs[i][17]) ;
				cellIndex++;
			}
			
			//取数
			ASResultSet rs = dw.retrieve(Sqlca, dw.sArgumentValue);
			int currentRow = 1;
			for (currentRow = 1; rs.next(); currentRow++) {
				// The break comes before a row is created, so currentRow ends one past the last
				// data row written; e.g. iRows=5 with 10 records leaves currentRow=6.
				if (currentRow > iRows) {
					break;
				}
				// Progress is logged for the first row and then at rows 999, 1999 and so on.
				if (currentRow == 1 || currentRow % 1000 == 999) {
					ARE.getLog(getClass()).info("export Line(" + currentRow + ")!---");
				}
				//设置行样式
		        Row row = sheet.createRow(currentRow);
		        cellIndex = 0;
				for (int k1 = 0; k1 < colSize; k1++) {
					if (!"1".equals(colAttrs[k1][2]) || "MultiSelectionFlag".equals(colAttrs[k1][1])) { //不可见字段跳过，不取数
						continue;
					}
					String colValue = rs.getString(k1+1); //当前值
					// Null values become an empty string, and non-null values lose trailing
					// spaces.
					if(colValue!=null){
						colValue = StringX.trimEnd(colValue); //去除尾部空格
					}else{
						colValue = "";
					}
					
					if(rs.wasNull()) {colValue = "";}
					//添加单元格
					Cell cell = row.createCell(cellIndex);
					String cellFormat = getCellFormat(colAttrs[k1][12]);
					// Each column gets its own body style with its own format.
					if (bodyStyles[k1] == null) {
						bodyStyles[k1] = getBodyCellStyle(wb.createCellStyle());
						bodyStyles[k1].setDataFormat(format.getFormat(cellFormat));
					}
					cell.setCellStyle(bodyStyles[k1]);
					// The column's format string decides storage: "@" keeps text, "yyyy/MM/dd"
					// parses a date with that same pattern, and anything else is numeric.
					if(cellFormat.equals("@")) { //字符串格式
						cell.setCellType(CellType.STRING);
						cell.setCellValue(colValue) ;
					}else if("yyyy/MM/dd".equals(cellFormat)) {//日期类型
						dateCellStyle.setDataFormat(format.getFormat(cellFormat));
						cell.setCellStyle(dateCellStyle);
						SimpleDateFormat fm = new SimpleDateFormat(cellFormat);
						// An empty value stays an empty string cell, because parsing it would
						// throw ParseException.
						if(StringX.isEmpty(colValue)) {
							cell.setCellValue(colValue);
						}else {
							cell.setCellValue(fm.parse(colValue)) ;
						}
					}else {//数字格式
						cell.setCellType(CellType.NUMERIC);
						// The number comes from ASDataWindow.amarMoney2, given the text and the
						// check-format code as an integer.
						cell.setCellValue(ASDataWindow.amarMoney2(colValue, Integer.valueOf(colAttrs[k1][12]))) ;
					}
					cellIndex++;

					// Totals for every column whose ColumnType is not "1" accumulate here, read
					// again as a double, and feed the summary row.
					if (!colAttrs[k1][14].equals("1"))colTotals[k1] += rs.getDouble(k1+1);
				}
			}
			// The statement behind the result set is closed once reading stops, whether the row
			// limit or the end of data stopped it.
			rs.getStatement().close();
		
			//合计行
			if(dw.isShowSummary() && currentRow>1) {
				//设置行样式
		        Row row = sheet.createRow(currentRow);
		        // The summary sits at row currentRow, directly below the last data row, and only
		        // when the window shows a summary and at least one row was written.
		        CellStyle footStyle = getBodyCellStyle(wb.createCellStyle());
				footStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
				footStyle.setFillForegroundColor(IndexedColors.LIGHT_YELLOW.getIndex());
		        
		        cellIndex = 0;
		        // rowCount equals the data rows written; e.g. 5 rows totalling 50 give an average
		        // of 10 when ColumnType is "3".
		        int rowCount = currentRow-1;
		        for (int i = 0; i < colSize; i++) {
					if (!"1".equals(colAttrs[i][2]) || "MultiSelectionFlag".equals(colAttrs[i][1])) { //不可见字段跳过，不取数
						continue;
					}
					Cell cell = row.createCell(cellIndex);
					String cellFormat = getCellFormat(colAttrs[i][12]);
					
					// Text-format columns get an empty styled cell; others show the total for
					// ColumnType "2", the average for "3" or the row count for "4", and stay empty
					// otherwise.
					if(!"@".equals(cellFormat)) {
						cell.setCellType(CellType.NUMERIC);
					
						if (colAttrs[i][14].equals("2")){//按行统计合计
							cell.setCellValue(colTotals[i]) ;
						}
						if (colAttrs[i][14].equals("3")){//按行统计平均
							cell.setCellValue(colTotals[i]/rowCount) ;
						}
						if(colAttrs[i][14].equals("4")) {//按行统计计数
							cell.setCellValue(rowCount) ;
						}
					}
					
					cell.setCellStyle(footStyle);
					
					cellIndex++;
		        }
			}
		    
	        //写入数据
	        wb.write(os);
	        wb.close();
	        ((SXSSFWorkbook) wb).dispose(); //删除临时文件
			// The xlsx, named sSourceName in the download directory, is packed into sFileZipName
			// after the workbook is fully written.
			DWTemplateExport.zipFileEx(sDWDownloadPath, sSourceName, sFileZipName);
			// exportRow records the number of data rows written.
			return BizFileComp.createOrUpdateRecord(sFileZipName, "DW数据导出", "{DoNo:"+ DataObject.getDoNo()+",exportRow:"+(currentRow-1)+"}", "true");
		}
	}
	
	/**
	 * getHeadCellStyle 表头的样式
	 * @param headStyle
	 * @return
	 */
	private CellStyle getHeadCellStyle(CellStyle headStyle) {
		//设置表头样式
		headStyle.setBorderTop(BorderStyle.THIN);
		headStyle.setBorderBottom(BorderStyle.THIN);
		headStyle.setBorderLeft(BorderStyle.THIN);
		headStyle.setBorderRight(BorderStyle.THIN);
		headStyle.setAlignment(HorizontalAlignment.LEFT);
		headStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
		headStyle.setFillForegroundColor(IndexedColors.GREY_40_PERCENT.getIndex());
		return headStyle;
	}
	
	/**
	 * getBodyCellStyle 单元格样式
	 * @param cellStyle
	 * @return
	 */
	private CellStyle getBodyCellStyle(CellStyle cellStyle) {
		//设置表格边框样式
		cellStyle.setBorderTop(BorderStyle.THIN);
		cellStyle.setBorderBottom(BorderStyle.THIN);
		cellStyle.setBorderLeft(BorderStyle.THIN);
		cellStyle.setBorderRight(BorderStyle.THIN);
		return cellStyle;		
	}
	
	/**
	 * getCellAlign 获取对齐方式
	 * @param colAlign
	 * @return
	 */
	private HorizontalAlignment getCellAlign(String colAlign) {
		// Codes 1, 2 and 3 map to left, centre and right; any other number falls back to left.
		int iAlign = Integer.valueOf(colAlign);
		HorizontalAlignment align=HorizontalAlignment.LEFT;
		switch(iAlign){
			case 1:align=HorizontalAlignment.LEFT;break;
			case 2:align=HorizontalAlignment.CENTER;break;
			case 3:align=HorizontalAlignment.RIGHT;break;
			default:align=HorizontalAlignment.LEFT;break;
		}
		return align;
	}
	
	/**
	 * getCellFormat 获取单元格的数据格式
	 * @param colCheckFormat
	 * @return
	 */
	private String getCellFormat(String colCheckFormat) {
		// Empty codes and codes 1 and 4 give text "@"; 2 gives two decimals, 3 a date and 5 an
		// integer with separators.
		String dataFormat = "@";
		
		if(StringX.isEmpty(colCheckFormat)) {return dataFormat;}
		
		if(colCheckFormat.equals("2")){
			//数字
			dataFormat = "#,##0.00";
		}else if(colCheckFormat.equals("1")){
			//字符串
			dataFormat = "@";
		}else if(colCheckFormat.equals("4")){
			//千分位标识
			dataFormat = "@";
		}else if(colCheckFormat.equals("3")){
			//日期
			dataFormat = "yyyy/MM/dd";//yyyy/MM/dd
		}else if(colCheckFormat.equals("5")){
			dataFormat = "#,##0";
			//整数
		}else{
			
			//数值格式：大于10时，超出部分为保留的小数位数
			int iDot = 0;
			try{
				// Codes above 10 give code minus 10 decimal places, e.g. "13" gives "#,##0.000";
				// other numbers such as "7" give "#,##0", and a non-numeric code gives "@".
				int iCheckFValue = Integer.parseInt(colCheckFormat);
				if (iCheckFValue>10){//保留位数
					iDot = iCheckFValue-10;
				}
				String sDotCheck="";
				for(int ii=0;ii<iDot;ii++){
					sDotCheck=sDotCheck+"0";
				}
				if(sDotCheck.length()>0){
					dataFormat = "#,##0."+sDotCheck;
				}else{
					dataFormat = "#,##0";
				}
			}catch( NumberFormatException e ){
				dataFormat = "@";
			}
		}
		return dataFormat;
	}
	
	/**
	 * 自定义函数，excel列数字(1, 2, 3)与字母(A, B, C)的转换
	 * @param columnIndex
	 * @return
	 */
	public static String excelColIndexToStr(int columnIndex)
	{
	    // Converts a 1-based column number to Excel letters; zero or a negative number returns
	    // null.
	    if (columnIndex <= 0)
	        return null;
	    String columnStr = "";
	    columnIndex--;
	    do {
	        if (columnStr.length() > 0) {
	            // After the first letter the remaining count drops by one, since letter columns
	            // have no zero digit; e.g. 27 becomes 26 and yields "A" with 1 left, which drops
	            // to 0 and yields "A" again, giving "AA".
	            columnIndex--;
	        }
	        columnStr = ((char) (columnIndex % 26 + 'A')) + columnStr;
	        columnIndex = (columnIndex - columnIndex % 26) / 26;
	    } while (columnIndex > 0);
	    return columnStr;
	}
	
}

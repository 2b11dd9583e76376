/*
 * Streams one stored attachment from DOC_ATTACHMENT to the browser, either for inline viewing or
 * as a download. service reads the runtime context from the HTTP session to get the data source,
 * the database and post-change codes and the file save mode. It then splits the sqlString
 * parameter on '@' into open mode, document number and attachment number. The bytes come either
 * from the DocContent column or from a file under /WEB-INF/Upload built from the document number;
 * a missing row or a zero length writes a text message instead. The transaction opened here is
 * committed and released in the finally block.
 */
package com.velvora.web.servlet;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.ConnectionManager;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.web.ASRuntimeContext;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.sql.DataSource;

/**
 * this servlet class sends stored attachments for viewing or download;
 * the request parameter sqlString is view@DocNo@AttachmentNo or download@DocNo@AttachmentNo
 * 
 */
public class BoardViewServlet  extends HttpServlet
{

	public void service(HttpServletRequest request, HttpServletResponse response) 
			throws ServletException, IOException 
	{
		// Declared outside the try so the finally block can commit and disconnect whatever
		// connection was obtained.
		Transaction sqlca = null;
		try 
		{
			ServletOutputStream out = response.getOutputStream();
			// With a fresh session CurARC is null, so the next lines throw and the catch answers
			// with a 500 status.
			HttpSession session = request.getSession(true); 
			if (session == null || session.getAttributeNames() == null) {
				throw new Exception("------Timeout------");
			}
	    	ASRuntimeContext CurARC = (ASRuntimeContext)session.getAttribute("CurARC");
	    	DataSource ds = (DataSource)CurARC.getAttribute("ds");
			// Transaction.iChange is static, so the value set here from this request's context is
			// shared by every transaction.
			Transaction.iChange = Integer.valueOf((String)CurARC.getAttribute("DBChange")).intValue();				
			sqlca = ConnectionManager.getTransaction(ds);
			int postChange = Integer.valueOf((String)CurARC.getAttribute("PostChange")).intValue();
		  	String sCurFileSaveMode = (String)CurARC.getAttribute("CurFileSaveMode");

			String sqlString = "";
			String sql = "";
			String sDocNo = "";
			sqlString = DataConvert.toString(request.getParameter("sqlString"));
			// Example: "view@D0000001@1" gives sParts {"view", "D0000001", "1"}, so sParts[2] is
			// the attachment number.
			String sParts[] = StringFunction.toStringArray(sqlString,"@");
			String sOpenMode = sParts[0];		//打开方式
			sDocNo = sParts[1];
			sql = "select DocNo,AttachmentNo,ContentType,ContentLength,FileName,DocContent from DOC_ATTACHMENT where DocNo=? and AttachmentNo=?";
			
			// The message is still sent through the finally block, which commits and disconnects.
			if(sDocNo == null || sDocNo.equals("")) 
			{
				String sMessage = "No Attachment !";
		    	out.println(DataConvert.toRealString(postChange, sMessage));
				return;
			}
			ASResultSet rs= null;
			rs = sqlca.getResultSet(sql, sDocNo, sParts[2]);	
			if(rs.next())
			{
				sDocNo = DataConvert.toString(rs.getString("DocNo"));
				String sAttachmentNo = DataConvert.toString(rs.getString("AttachmentNo"));
				String sContentType = DataConvert.toString(rs.getString("ContentType"));
				String sContentLength = DataConvert.toString(rs.getString("ContentLength"));			
				// ContentLength is read twice: as a string for the empty or zero check, and as an
				// int to size the read buffer.
				int iContentLength = rs.getInt("ContentLength");
				String sFileName = StringFunction.getFileName(DataConvert.toString(rs.getString("FileName")));
				System.out.println(sContentType + " " + sFileName + " " + sContentLength);
				String fileName = "";
				// A name needs a dot after its first character to be kept: "report.pdf" stays,
				// while "readme" or ".profile" (lastIndexOf gives 0) become "1".
				if(sFileName.lastIndexOf(".") >0 ){ fileName = sFileName;}else{fileName = "1";}
				System.out.println("-----------FileName---------"+fileName);
	
				// A stored length of "0" falls through to the "No Attachment !" message, so
				// nothing is streamed.
				if(sContentLength != "" && !sContentLength.equals("0"))
				{
					System.out.println("-----------CurFileSaveMode---------"+sCurFileSaveMode);
					//存到数据库中
					if(sCurFileSaveMode.equals("Table")){
						response.setContentType(sContentType+";charset=GBK");
						// "view" sends Content-Disposition without "attachment" so the browser may
						// open it inline, with the name passed through toRealString code 3; any
						// other mode forces a download.
						if(sOpenMode.equals("view")){
							response.setHeader("Content-Disposition","filename="+DataConvert.toRealString(3,fileName)+";");//在线打开
						} else{
							response.setHeader("Content-Disposition","attachment;filename="+fileName+";");//文件下载
						}
						System.out.println("attachment;filename="+fileName+";");
						ServletOutputStream dout = response.getOutputStream();					
						InputStream input = rs.getBinaryStream("DocContent");				
						// The buffer holds the stored length, and reading repeats until -1, so
						// content longer than that length is still sent in several chunks.
						byte[] b = new byte[iContentLength]; 
						int len = 0;
						while ((len = input.read(b, 0, iContentLength)) != -1)
						{
							System.out.println(len);		
							dout.write(b, 0, len);
						}
						input.close();
						dout.flush();
						dout.close();
						rs.getStatement().close();
					}
					//存到磁盘上
					if(sCurFileSaveMode.equals("Disk")){
						response.setContentType(sContentType);
						if(sOpenMode.equals("view")){
							response.setHeader("Content-Disposition","filename="+DataConvert.toRealString(3,fileName)+";");//在线打开
						} else{
							response.setHeader("Content-Disposition","attachment;filename="+fileName+";");
						}
						ServletOutputStream dout = response.getOutputStream();					
						// Example: DocNo "D0000001", attachment "1", file "a.pdf" gives
						// /WEB-INF/Upload/D000/00/01/D0000001_1_a.pdf; a DocNo shorter than 8
						// characters makes substring throw, ending in the catch.
						String sPath =  "/WEB-INF/Upload/"+sDocNo.substring(0,4)+"/"+sDocNo.substring(4,6)+"/"+
							sDocNo.substring(6,8)+"/"+ sDocNo + "_" + sAttachmentNo + "_" + fileName ;
						System.out.println("...FilePath..." + sPath);
							
						// getResourceAsStream returns null when no such resource exists, so the
						// read below throws and the catch handles it.
						InputStream input = getServletContext().getResourceAsStream(sPath);
						byte[] b = new byte[iContentLength]; 
						int len = 0;
						while ((len = input.read(b, 0, iContentLength)) != -1)
						{
							System.out.println(len);		
							dout.write(b, 0, len);
						}
						input.close();
						dout.flush();
						dout.close();
						rs.getStatement().close();
					}
				}
				else
				{
					rs.getStatement().close();
					String sMessage = "No Attachment !";
			    	out.println(DataConvert.toRealString(postChange, sMessage));
				}
			}
			else
			{
				rs.getStatement().close();
				String sMessage = "No Attachment !";
		    	out.println(DataConvert.toRealString(postChange, sMessage));
			}
		}
		catch (Exception e) 
		{
			System.out.println("download error."+e.toString());
			// Once bytes have been written and the response is committed, an error can only be
			// logged, not reported to the client.
			if(!response.isCommitted()) response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
		finally{
			try{
				if(sqlca != null){
					// Commits even though this path only reads, then releases the connection;
					// failures here are only logged.
					sqlca.conn.commit(); 
					sqlca.disConnect(); 
					sqlca = null;
			}
				}catch(Exception e){
					System.out.println("download error."+e.toString());
				}
		}
	}
	public String getServletInfo() {
		return "return a String representation of the current time";
	}
		
}

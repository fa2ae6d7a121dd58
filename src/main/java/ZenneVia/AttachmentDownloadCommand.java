/*
 * Fetches a sheet attachment's metadata from the REST API, then downloads the file from the URL
 * that metadata returns. Inputs are copied into the parameter source first, and the access token
 * and ids are read from it. The same HttpRequest and ResponseSettings serve both calls: the first
 * is authorized with a bearer token, and the second has its URL replaced and its authorization
 * cleared. The bytes go to a disk location, to a caller-supplied stream, or are returned encoded
 * in the Content output, and every path ends by setting URL and Success and calling finish.
 */
package ZenneVia;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;

public class AttachmentDownloadCommand implements ResultListener
{	
	@Override
	public String getName()
	{
		return null;
	}

	@Override
	public void execute(RequestContext context) throws ProcedureException
	{
		ParameterSource cm = context.getParameters();
		
		ParameterSource.copy(context.getInputs(), cm, false);
		
		String sheetId = context.getParameter("sheetid");
		String attachmentId = context.getParameter("attachmentid");

		// Defaulting to "" lets the later isNullOrEmpty checks alone decide between saving to disk
		// and returning or streaming the content.
		String location = StringUtils.defaultIfNull(context.getParameter("location"), ""); 
		String strPathName = location; 

		// May be null. When it is null and no location is given, the content is returned as an
		// output instead.
		OutputStream stream = (OutputStream)context.getAttribute("stream:FileStream");
		
		String fileName = context.getParameter("filename");		
		String override = context.getParameter("override");
				
		
		if (!StringUtils.isNullOrEmpty(sheetId) && !StringUtils.isNullOrEmpty(attachmentId))
        {			
			if (!StringUtils.isNullOrEmpty(strPathName))
			{	// Tag the connection's disk I/O with the download operation.
				((DataConnection) context.getAttribute("connection")).setProperty("diskio", "DownloadAttachment");
			}			
			
			ResponseSettings settings = new ResponseSettings(cm, SheetHelper.getHttpSettings(context));

            Hashtable errorMappings = new Hashtable();
            
            // Each mapping lists two candidate response paths, so an error body can be read from
            // either shape.
            errorMappings.put("errorcodepath", new String[] {"/json/errorCode", "/Error/Code"});		        
            errorMappings.put("errormessagepath", new String[] {"/json/message", "/Error/Message"});
            errorMappings.put("errormessageencoding", new String[] {""});

            settings.setErrorMappings(errorMappings);                  
            
			// For example, sheetId "12" and attachmentId "34" give the region URL followed by
			// "sheets/12/attachments/34".
			settings.setUrl(StringUtils.format(BaseCommand.getRegionUrl(context) + "sheets/{0}/attachments/{1}", new String[] {sheetId, attachmentId}));		

			String oauthToken = cm.get("accesstoken");
			
			settings.setAuthorization("Bearer " + oauthToken);
			
			HttpRequest req = new HttpRequest(settings);
			
			HttpClient resp = new  HttpClient();
			
			String responseString = resp.send(req, "get");
				
			JsonDocument jd = new JsonDocument(); 
			// The response is parsed leniently, and only the /json/url and /json/name paths are
			// read from it.
			jd.setLenient(true); 
			jd.parse(responseString); 
			
			// Parse out the URL to download the file. 
			String downloadURL = null; 
			if (jd.hasPath("/json/url"))
			{
				jd.setPath("/json/url"); 	
            	downloadURL = StringUtils.unquote(jd.getValue(),true); 
            }
            else
            {
            	throw ErrorFactory.create("The attachment's download URL is not part of the API's response."); 
            } 
            
            
            // Use the attachment's name for a missing file name or extension. 
            if (jd.hasPath("/json/name"))
            {
				jd.setPath("/json/name"); 	
            	// java.io.File.getName keeps only the last path component, so any directory part
            	// of the returned name is dropped.
            	String name = new java.io.File(StringUtils.unquote(jd.getValue(),true)).getName(); 
            	
            	if (StringUtils.isNullOrEmpty(fileName))
            	{
                	fileName = name; 
            	}
            	else
            	{
            		// An extension is added only when the caller's name has no dot. For example,
            		// fileName "report" and name "data.final.pdf" split on "." give the last piece
            		// "pdf", which yields "report.pdf".
            		if (!StringUtils.contains(fileName, ".", true) && StringUtils.contains(name, ".", true))
            		{
            			String [] split = StringUtils.split(name, "."); 
            			String ext = split[split.length-1];
            	
            			fileName += ("." + ext); 
            		}
                }
            } 
            
			// Clearing the authorization means the bearer token is not sent with the request to
			// the download URL.
			settings.setAuthorization(null); 

			settings.setUrl(downloadURL); 
			
			byte[] content = new byte[0];  
			
			// The whole condition holds only when the location is empty and a stream is present,
			// and then the body is written to that stream. In every other case the bytes are
			// fetched into content.
			if (StringUtils.isNullOrEmpty(strPathName) && (!StringUtils.isNullOrEmpty(strPathName) || stream != null))
			{
				settings.setOutputStream(stream); 				
				req.send(); 
			}
			else
			{
				content = resp.requestBytes(req, "get"); 
			}
				 
            if (!StringUtils.isNullOrEmpty(strPathName))
            {
            	String fullPath = strPathName; 
            	
            	// A slash is added if missing. For example, location "out" and fileName "a.pdf"
            	// give "out/a.pdf".
            	if (!StringUtils.endsWith(fullPath, "/", true))
            		fullPath += "/"; 
            	
      			fullPath += fileName; 
      		
      			// Only an override value equal to "false", together with an existing target, sends
      			// the save to a unique path derived from the file name and location.
      			if (StringUtils.isEqual(override, "false") && StringUtils.fileExists(fullPath))
    			{
      				try
      				{
      					FileHelper.saveBytes(context, content, 
                            StringUtils.makeUniquePath(fileName, location), FileHelper.REPLACE, true); 
      				}
      				catch (IOException e)
      				{
      					throw SqlExceptions.wrap(e);  
      				}
 
    			}
    			else
      			{
          			FileHelper.saveContent(context, resp.getResponseBody(), 
          					fullPath, 
                            FileHelper.REPLACE, true); 
      			}
            }
            else
            {
            	if (stream == null)
            	{
            		// This is reached only when there is no location and no stream, so content
            		// holds the fetched bytes.
            		context.setOutput("Content", StringUtils.encodeBytes(content));
            	}
            }
            
			context.setOutput("URL", downloadURL); 
	
            context.setOutput("Success", "true");
            
			context.finish(); 
        }
		else
		{
			// This is thrown when either id is null or empty, before any request is made.
			throw ErrorFactory.create("One of the required inputs (SheetId or AttachmentId) is missing.");  
		}
	}
}

package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

final class RedirectingHttpFetcher {

    protected final synchronized String fetch(String url) {
        HttpConnection connection = null;

        try {
        	connection = (HttpConnection) Connector.open(url);
		} catch (Exception e) {
			return "Nodata";
		}

        // Starts as the sentinel; every path below either reassigns it from readBody or returns
        // directly.
        String body="Nodata";

        try {
        	String redirTo = "";
        	// Response code 302 = manual redirect required
	        int status = connection.getResponseCode();
	        if (status == 302) {

	          redirTo = connection.getHeaderField("Location");

	          // A 302 with no Location makes getHeaderField return null, so trim throws and the
	          // catch at the end returns Nodata.
	          System.out.println("Actual URL : " + redirTo.trim());
	          redirTo = urlDecode(redirTo);

	          if (redirTo.startsWith("http://")) {
	        	  try {
	        		  if (connection != null) {
	        			  // The previous connection is closed before the target is opened, so each
	        			  // hop holds one open connection.
	        			  connection.close();
		              }
	        		  connection = (HttpConnection) Connector.open(redirTo);

	        		  // Trace: the first URL answered 302 and this one answers 302 too, so a
	        		  // second hop is tried; any other status skips past this block to readBody.
	        		  int status1 = connection.getResponseCode();
	        		  if (status1 == 302){
	        			  String location1 = connection.getHeaderField("Location");

	        	          System.out.println("Actual URL 1: " + location1.trim());
	        	          final String redirTo1 = urlDecode(location1);

	        	          // each further hop is checked against its own redirect target
	        	          if (redirTo1.startsWith("http://")) {
	        	        	  try {
	        	        		  if (connection != null) {
	        	        			  connection.close();
	        		              }
	        	        			  connection = (HttpConnection) Connector.open(redirTo1);

	        		        		  int status2 = connection.getResponseCode();
	        		        		  // A third 302 leads to the final hop, whose status is not
	        		        		  // read here; readBody returns Nodata for anything but 200
	        		        		  // there, a fourth 302 included.
	        		        		  if (status2 == 302){
	        		        			  String location2 = connection.getHeaderField("Location");

	        		        	          System.out.println("Actual URL 2: " + location2.trim());
	        		        	          final String redirTo2 = urlDecode(location2);

	        		        	          if (redirTo2.startsWith("http://")) {
	        		        	        	  try {
	        		        	        		  if (connection != null) {
	        		        	        			  connection.close();
	        		        		              }
	        		        	        			  connection = (HttpConnection) Connector.open(redirTo2);	
	        		        	        	  }catch (Exception e) {
	      										if (connection != null) {
	      											connection.close();
	      											connection = null;
	      										}
	      										return "Nodata";
	        		        	        	  }
	        		        	        	  body = readBody(connection);

	        		        	  	        if (connection != null) {
	        		        	  	        	connection.close();
	        		        	  	        	connection = null;
	        		        	  	        }
	        		        		        return body;
	        		        	          }else {
	        		        		            System.out.println("**********Please correct the URL*************");
	        		        					if (connection != null) {
	        		        						connection.close();
	        		        						connection = null;
	        		        					}
	        		        					return "Nodata";
	        		        		          }
	        	        	        	  }
	        	        	  
	        	        	  }catch (Exception e) {
								if (connection != null) {
									connection.close();
									connection = null;
								}
								return "Nodata";
							}
	        	        	  // Reached when the second hop answered something other than 302, so
	        	        	  // the body comes from that connection.
	        	        	  body = readBody(connection);

    	  	        if (connection != null) {
    	  	        	connection.close();
    	  	        	connection = null;
    	  	        }
    		        return body;
		          }else {
		            System.out.println("**********Please correct the URL*************");
					if (connection != null) {
						connection.close();
						connection = null;
					}
					return "Nodata";
		          }
	        		  }
	          		}catch (Exception e) {
						if (connection != null) {
							connection.close();
							connection = null;
						}
						return "Nodata";
					}
	        	  // Reached when the first redirect target answered something other than 302.
	        	  body = readBody(connection);

		  	        if (connection != null) {
		  	        	connection.close();
		  	        	connection = null;
		  	        }
			        return body;
		          }else {
		            System.out.println("**********Please correct the URL*************");
					if (connection != null) {
						connection.close();
						connection = null;
					}
					return "Nodata";
		          }
	        }
	        else if(status == 200){
	        	    	  	// No redirect: the original connection answered 200.
	        	    	  	body = readBody(connection);

	        	  	        if (connection != null) {
	        	  	        	connection.close();
	        	  	        	connection = null;
	        	  	        }
	        		        return body;
	        }else{
	        	// Any other first status, such as 404 or 301, gives Nodata without reading a body.
	        	return "Nodata";
	        }
		} catch (Exception e) {
			return "Nodata";
		}
      }

      /**
       * Uses the same reading rules as HttpFetcher's copy: it re-checks for 200 and reads
       * getLength bytes when that is known, otherwise until end of stream. Each byte becomes one
       * char, and the stream and connection are closed afterwards.
       */
      private String readBody(HttpConnection connection) {
    	  	try{
	            if (connection.getResponseCode() != 200) {
	                return "Nodata";
	            }
	            StringBuffer s = new StringBuffer();
	            int ch;
	            long len = 0;
	
	            InputStream is;
	
				try {
					is = connection.openInputStream();
				} catch (IOException e1) {
					if (connection != null) {
						connection.close();
						// Nulling the parameter only clears this local reference.
						connection = null;
					}
		            return "Nodata";
				}
	
	            try {
	                if ((len = connection.getLength()) != -1) {
	                    for (int i = 0; i < len; i++) {
	                        // With a known length the loop runs len times and adds nothing more
	                        // once the stream ends early.
	                        if ((ch = is.read()) != -1) {
	                            s.append((char)ch);
	                        }
	                    }
	                }
	                else {
	                    while ((ch = is.read()) != -1) {
	                        s.append((char)ch);
	                    }
	                }
	            }
	            catch (Exception e) {
	               e.printStackTrace();
	               return "Nodata";
	            }
	
	            if (is != null)
	                is.close();
	
	            if (connection != null) {
	                connection.close();
	                connection = null;
	            }
	
	            System.out.println("");
	            return s.toString();
	    	}
	      catch(ConnectionNotFoundException cnf_e){
	    	  cnf_e.printStackTrace();
	    	  return "Nodata";
	      }
	      catch(SecurityException sce){
	    	  sce.printStackTrace();
	    	  return "Nodata";
	      }
	      catch(IOException ioe){
	    	  ioe.printStackTrace();
	    	  return "Nodata";
	      }
	      catch (Exception e) {
	    	  e.printStackTrace();
	    	  return "Nodata";
		}
    }

	/**
	 * Private copy of HttpFetcher.urlDecode: '+' becomes a space and %XY becomes the byte with hex
	 * value XY, so "%3F" becomes "?". A '%' near the end without two characters after it throws,
	 * and fetch turns that into Nodata.
	 */
	private static synchronized String urlDecode(String s) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream(s.length());
		for (int i = 0; i < s.length(); ++i) {
			char ch = s.charAt(i);
			if (ch == '+') {
				baos.write(' ');
			} else if (ch == '%') {
				baos.write((Character.digit(s.charAt(++i), 16) << 4)
						+ Character.digit(s.charAt(++i), 16));
			} else {
				baos.write(ch);
			}
		}
		return baos.toString();
	}
}

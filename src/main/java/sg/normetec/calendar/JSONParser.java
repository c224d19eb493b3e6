/*
 * Sends form parameters to a URL on an AsyncTask, parses the reply body into a Jackson JsonNode,
 * and reports the outcome to a JsonListener. A caller builds one with URL, parameters, listener
 * and action, then calls makeHttpRequest. The action travels unchanged to onSuccess so one
 * listener can tell its requests apart. A reply counts as success only when its status is 1000 and
 * its message is "OK"; anything else goes to onError.
 */
package sg.normetec.calendar;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

public class JSONParser {
 
    /**
     * Static, so the last body read by any parser instance is shared in json.
     */
    static JsonNode jsonNode = null;
    static String json = "";
    DefaultHttpClient httpClient;
    HttpGet httpGet;
    HttpPost httpPost;
    /**
     * Per-instance scratch state, reset at the start of each background run.
     */
    HttpResponse httpResponse;
    String line;
    BufferedReader reader;
    HttpResponse response;
    StringBuilder sb;
    InputStream is = null;
 
    private String method = "POST";
    private String url;
	private List<NameValuePair> params;
	private JsonListener jsonListener;
	private RequestAction request_action;
    /**
     * Only stores its arguments; nothing is sent until makeHttpRequest.
     */
    public JSONParser(String url, List<NameValuePair> params, JsonListener jl, RequestAction ra) {
        this.url = url;
        this.params = params;
        this.jsonListener = jl;
        this.request_action = ra;
    }
    public void makeHttpRequest(){
    	System.out.println("JSONParser.makeHttpRequest() " + request_action);
    	// Each call starts a new background task.
    	new RequestAsync().execute();
    }
    public class RequestAsync extends AsyncTask<Void, String, JsonNode>{
	
	    @Override
	    protected JsonNode doInBackground(Void... arg0) {
	        try {
	            httpClient =  null;
	            httpGet = null;
	            httpPost = null;
	            httpResponse = null;
	            
	            httpClient = new DefaultHttpClient();
	            if(method == "POST"){
	                httpPost = new HttpPost(url);
	                // Sends the parameters as a URL-encoded form body.
	                httpPost.setEntity(new UrlEncodedFormEntity(params));
	                httpResponse = httpClient.execute(httpPost);
	                HttpEntity httpEntity = httpResponse.getEntity();
	                is = httpEntity.getContent();
	            }else if(method == "GET"){
                    // request method is GET
                    String paramString = URLEncodedUtils.format(params, "utf-8");
                    // Appends the query to the url field itself.
                    url += "?" + paramString;
                    httpGet = new HttpGet(url);
 
                    httpResponse = httpClient.execute(httpGet);
                    HttpEntity httpEntity = httpResponse.getEntity();
                    is = httpEntity.getContent();                	
                }
            } catch (UnsupportedEncodingException e) {
                // Request failures are only printed; the read below still runs.
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
       
            // When the request failed before is was set, is is null, so building the reader throws
            // and the catch returns a null node.
            JsonNode node;
            try {
                line = null;
                reader = null;
                sb = null;

                // Decodes the body as UTF-8 with an 8-character buffer and re-adds "\n" after
                // each line.
                reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
                sb = new StringBuilder();
                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                }
                is.close();
                json = sb.toString();
                ObjectMapper mapper = new ObjectMapper();
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                mapper.setDateFormat(dateFormat);
                node = mapper.readTree(json);
                System.out.println("JSONParser.RequestAsync.doInBackground() " + node.toString());
                // Returning here still runs the finally block, so the stream and client are
                // released on success too.
                return node;
            } catch (Exception e) {
                Log.e("Buffer Error", "Error converting result " + e.toString());
                node = null;
            } finally {
                // Runs on both paths, shutting down the client's connection manager so each
                // request frees its connections.
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (httpClient != null) {
                    httpClient.getConnectionManager().shutdown();
                }
            }
	        return node;
	    }
	    
	    @Override
	    protected void onPostExecute(JsonNode result) {
	        try {
	        	// Success needs a non-null tree, status 1000 and message exactly "OK"; status 1000
	        	// with message "Ok" goes to onError.
	        	if (result != null && result.path("status").asInt() == 1000 && result.path("message").asText().equals("OK")) {
	        		jsonListener.onSuccess(result, request_action);
	        	} else {
	        		// toString yields the JSON text of the node, so a string message arrives
	        		// wrapped in quote marks.
	        		jsonListener.onError(result.path("message").toString());
	        	}

	        } catch (Exception e) {
	        	e.printStackTrace();
	        	// Any exception here, including one thrown by the listener's onSuccess, is
	        	// reported as "Error".
	        	jsonListener.onError("Error");
	        }	        
	    }
	}
}

/*
 * Builds the Login request. It sends userCode and pwd from the constructor, plus a device version
 * captured once when the object is created. The root carries descriptive DevNote and DevVersion
 * attributes, an empty Activation attribute, CMD, an empty DevCode and the configured DevID.
 */
package cn.com.pelribex.canyin7.request;

import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class LoginRequest extends BaseRequest {   
    private String userCode;
    private String pwd;
    /**
     * This field initializer runs during construction, right after super(). The version is
     * therefore read from config once, and config must already be usable when a LoginRequest is
     * created.
     */
    private String devVersion=config.getVersion();
    
    public LoginRequest(String userCode, String pwd) {
        super();
        this.userCode = userCode;
        this.pwd = pwd;
    }

    @Override
    public String toXml() {
        XmlSerializer serializer = Xml.newSerializer();  
        StringWriter writer = new StringWriter();  
        try {  
            serializer.setOutput(writer);  
            serializer.startDocument("UTF-8", true);  
            serializer.startTag("", "Request");
            // DevNote is the fixed literal followed directly by devVersion, with no separator
            // between them.
            serializer.attribute("", "DevNote", "Android手机点餐系统"+devVersion);  
            serializer.attribute("", "DevVersion",devVersion);
            serializer.attribute("", "Activation",""); 
            serializer.attribute("", "CMD", "Login");  
            // DevCode is sent as an empty string here rather than taken from config, unlike the
            // other requests.
            serializer.attribute("", "DevCode",""); 
            serializer.attribute("", "DevID", config.getDevId());
            serializer.startTag("", "UserCode"); 
                serializer.text(userCode);
            serializer.endTag("", "UserCode");
            serializer.startTag("", "PWD");
                serializer.text(pwd); 
            serializer.endTag("", "PWD");
            serializer.startTag("", "Version");
                // The Version element is always the constant "1", independent of the DevVersion
                // attribute.
                serializer.text("1");
            serializer.endTag("", "Version");
            serializer.endTag("", "Request");        
            serializer.endDocument();  
            return writer.toString();  
        } catch (Exception e) {  
            throw new RuntimeException(e);    
        } 
    }

}

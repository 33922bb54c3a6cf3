/*
 * Builds the PutWeighItem request. It sends a bsid and the table code from config, then an
 * ItemList with one Item element for each WeightItem whose selected flag is "1". Each selected
 * item contributes its id, code and num as attributes, not as child elements.
 */
package cn.com.pelribex.canyin7.request;

import android.util.Xml;

import java.io.StringWriter;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

import cn.com.pelribex.canyin7.server.tablebusiness.WeightItem;

public class PutWeighItemRequest extends BaseRequest {
    private String bsid;
    /**
     * The list is kept by reference and read only when toXml runs. Changes made to it after
     * construction but before serialization appear in the output.
     */
    private List<WeightItem> items;
    
    
    public PutWeighItemRequest(String bsid,List<WeightItem> items) {
        super();
        this.bsid = bsid;
        this.items = items;
    }

    @Override
    public String toXml() {
        XmlSerializer serializer = Xml.newSerializer();  
        StringWriter writer = new StringWriter();  
        try {  
            serializer.setOutput(writer);  
            serializer.startDocument("UTF-8", true);  
            serializer.startTag("", "Request");
            serializer.attribute("", "CMD", "PutWeighItem"); 
            serializer.attribute("", "DevID", config.getDevId());
            serializer.attribute("", "DevCode",config.getDevCode()); 
            serializer.startTag("", "PointCode");  
                serializer.text(config.getTableCode());
            serializer.endTag("", "PointCode"); 
            serializer.startTag("", "BSID");
                serializer.text(bsid);
            serializer.endTag("", "BSID"); 
            // ItemList is always written. If the list is empty or nothing is selected, it closes
            // with no Item children.
            serializer.startTag("", "ItemList"); 
            // Walks the list by index in order, so Items appear in list order. For example, items
            // flagged "1", "0", "1" produce two Item elements, the first and the third.
            for(int i=0;i<items.size();i++){
                WeightItem weightItem =items.get(i);
                // only selected items are sent
                if(!weightItem.getSelected().equals("1"))continue;
                serializer.startTag("", "Item");
                // Attributes must follow startTag("Item") directly. Here SCID takes getId, ItemId
                // takes getCode and LastQty takes getNum.
                serializer.attribute("", "SCID",weightItem.getId()); 
                serializer.attribute("", "ItemId",weightItem.getCode()); 
                serializer.attribute("", "LastQty",weightItem.getNum()); 
                serializer.endTag("", "Item");
            }
            serializer.endTag("", "ItemList");
            serializer.endTag("", "Request");
            serializer.endDocument();  
            return writer.toString();  
        } catch (Exception e) {  
            throw new RuntimeException(e);    
        }  
    }
    
    
}

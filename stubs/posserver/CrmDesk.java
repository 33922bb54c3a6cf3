/*
 * Part of the POS server stand-in (see PosServer): the member-centre commands. It starts the CRM stand-in
 * (crmserver.CrmServer) beside the POS server and answers CrmLoginParams with its address and the merchant's
 * CRM settings, and those of the CRM7 web pages (CRMType 1; an empty CRMUrl = this machine's address).
 */
package posserver;

import java.io.File;
import java.net.InetAddress;

import org.w3c.dom.Element;

import crmserver.CrmServer;

class CrmDesk {
    private final PosServer server;

    CrmDesk(PosServer server) throws Exception {
        this.server = server;
        // CRMType "1" is the CRM7 web page, any other the online CRM; OnlineUrl empty = the CRM stand-in's address
        server.exec("INSERT OR IGNORE INTO settings (name, value) VALUES ('CRMType', '2'), ('OnlineUrl', ''),"
                + " ('MCID', '10001'), ('MCName', '星禾餐厅'), ('LoginID', '1001'), ('LoginName', 'S01'),"
                + " ('AESKey', 'MDEyMzQ1Njc4OWFiY2RlZg=='), ('SysType', 'CY7')");
        server.exec("INSERT OR IGNORE INTO settings (name, value) VALUES ('CRMAppId', 'cy7app'), ('CRMPubKey', 'pk01'),"
                + " ('CRMCompanyId', '1001'), ('CRMShopId', '01'), ('CRMTerminalCode', 'T01'), ('CRMAccessToken', 'tk01'),"
                + " ('CRMUrl', ''), ('CRMSsoEmpId', 'E001')");
        server.crm = CrmServer.start(server.bindAddress, 0, new File(server.dataDir, "crmserver.db3"));
        merchant();
        server.answer("CrmLoginParams", this::crmLoginParams);
    }

    /** The CRM decrypts the requests of this merchant with the key handed out here. */
    private void merchant() throws Exception {
        server.crm.merchant(server.get("SysType"), server.get("AESKey"), server.get("MCID"), server.get("MCName"));
    }

    private void crmLoginParams(Element q, Element r) throws Exception {
        merchant();
        String url = server.get("OnlineUrl");
        if (url.isEmpty()) {
            InetAddress host = server.bindAddress != null ? server.bindAddress : InetAddress.getLocalHost();
            url = "http://" + host.getHostAddress() + ":" + server.crm.getPort();
        }
        PosServer.add(r, "CRMType", server.get("CRMType"));
        PosServer.add(r, "OnlineUrl", url);
        for (String name : new String[] {"MCID", "MCName", "LoginID", "LoginName", "AESKey", "SysType"}) {
            PosServer.add(r, name, server.get(name));
        }
        String host = (server.bindAddress != null ? server.bindAddress : InetAddress.getLocalHost()).getHostAddress();
        for (String name : new String[] {"AppId", "PubKey", "CompanyId", "ShopId", "TerminalCode", "AccessToken", "Url",
                "SsoEmpId"}) {
            String v = server.get("CRM" + name);
            PosServer.add(r, name, name.equals("Url") && v.isEmpty() ? "http://" + host + ":" + server.getHttpPort() : v);
        }
    }
}

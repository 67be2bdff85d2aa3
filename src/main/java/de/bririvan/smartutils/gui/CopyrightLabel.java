package de.bririvan.smartutils.gui;

import java.awt.Color;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JLabel;

public class CopyrightLabel extends JLabel {

    public CopyrightLabel() {
        super.setForeground(new Color(0, 102, 102));
        super.setText(getLabelText());
    }

    public CopyrightLabel(Class cls) {
        super.setForeground(new Color(0, 102, 102));
        super.setText(getLabelText(getVersionWithoutRevision(cls)));
    }

    public CopyrightLabel(String applicationName) {
        super.setForeground(new Color(0, 102, 102));
        super.setText(getLabelText() + " - " + applicationName);
    }

    public CopyrightLabel(Class cls, String applicationName) {
        super.setForeground(new Color(0, 102, 102));
        super.setText(getLabelText(getVersionWithoutRevision(cls), applicationName));
    }

    private String getLabelText() {
        return "Example Software Co. © " + new SimpleDateFormat("yyyy").format(new Date());
    }

    private String getLabelText(String version) {
        return getLabelText() + (version != null ? " " + version : "");
    }

    private String getLabelText(String version, String applicationName) {
        return getLabelText() + " - " + applicationName + (version != null ? " " + version : "");
    }

    private String getVersionWithoutRevision(Class cls) {
        String v = cls.getPackage().getImplementationVersion();
        if(v == null) {
            return null;
        }
        String[] vParts = v.split("\\.");
        if(vParts == null || vParts.length <=2) {
            return v;
        }
        return vParts[0]+"."+vParts[1]+"."+vParts[2];
    }
}

/*
 * This builder appends each section's text to the current line until addLine stores it, and never
 * reads the section's print style.
 */
package com.tesla.tunguska.cpos.device.protocol;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Tesla CPOS print content: sections of styled text, grouped into lines by the builder.
 */
public class PrintContent {

    private final List<String> lines = new ArrayList<String>();

    public List<String> getLines() {
        return lines;
    }

    public static class SectionContent {
        public String mText;
        public PrintStyle printStyle;
    }

    public static class Builder {
        private final PrintContent content = new PrintContent();
        private final StringBuilder line = new StringBuilder();

        public Builder addSectionContent(SectionContent section) {
            line.append(section.mText);
            return this;
        }

        public Builder addLine() {
            content.lines.add(line.toString());
            line.setLength(0);
            return this;
        }

        public PrintContent getPrintContent() {
            return content;
        }
    }
}

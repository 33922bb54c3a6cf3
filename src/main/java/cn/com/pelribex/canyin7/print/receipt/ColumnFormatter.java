/*
 * Builds fixed-width receipt text lines and appends blank and divider lines to a list the caller
 * passes in. Each format method pads short columns to set widths judged by measureWidth. For the
 * two-, three- and four-column lines those widths total 32, which matches the divider. Values at
 * or above a column's width pass through unchanged, except the left column of the two-column
 * methods, which is cut. FullWidthColumnFormatter overrides most of these methods with other
 * widths.
 */
package cn.com.pelribex.canyin7.print.receipt;

import cn.com.pelribex.canyin7.print.base.bean.PrintItemBean;

import java.util.ArrayList;

public class ColumnFormatter {

    public void addTwoBlankLines(ArrayList<PrintItemBean> itemList){
        addBlankLines(itemList, 2);
    }

    public void addFiveBlankLines(ArrayList<PrintItemBean> itemList) {
        addBlankLines(itemList, 5);
    }

    /**
     * 32 hyphens, the total width of the padded two-, three- and four-column lines.
     */
    public void addDividerLine(ArrayList<PrintItemBean> itemList){
        itemList.add(new PrintItemBean("--------------------------------"));
    }

    /**
     * 增加空白行
     * @param itemList
     * @param count
     */
    public void addBlankLines(ArrayList<PrintItemBean> itemList, int count){
        for(int i = 0; i < count; i++){
            addBlankLine(itemList);
        }
    }
    public void addBlankLine(ArrayList<PrintItemBean> itemList){
        itemList.add(new PrintItemBean(" "));
    }

    /**
     * This width drives every pad and cut: the length() of the replaced string in UTF-16 chars,
     * one column per char whatever its printed width. A null source throws NullPointerException.
     */
    public int measureWidth(String source){
        String str = source.replaceAll("", "");
        return str.length();
    }

    /**
     * 格式化具有两列数据的一行
     */
    public String formatTwoColumns(String leftString, String rightString){

        // Left is padded to 24: width 3 gets 21 spaces, and width 24 is kept as is. Over 24 it
        // keeps its first 12 chars, plus one space when the width is odd, so width 25 gives 13
        // chars and width 26 gives 12.
        if(measureWidth(leftString) < 24){
            String blank = "";
            for(int m = 0; m < (24-measureWidth(leftString)); m++){
                blank+=" ";
            }
            leftString+=blank;
        }else if(measureWidth(leftString) > 24){
            if(measureWidth(leftString)%2 == 0){
                leftString = leftString.substring(0,12);
            }else{
                leftString = leftString.substring(0,12)+" ";
            }
        }

        // Right is right-aligned in 8, so width 5 gets 3 leading spaces and short values make 24+8
        // = 32. Wider values stay whole and lengthen the line.
        if(measureWidth(rightString) < 8){
            String blank = "";
            for(int m = 0; m < (8-measureWidth(rightString)); m++){
                blank+=" ";
            }
            rightString = blank+rightString;
        }
        return leftString+rightString;
    }

    /**
     * 格式化具有三列数据的一行
     */
    public String formatThreeColumns(String firstString, String secondString, String thirdString){
        // A short first value gets 8 spaces of indent and padding to 8. One of width 8 or more
        // gets neither, so the later columns start earlier. Second and third pad to 8, giving
        // 16+8+8 = 32.
        if(measureWidth(firstString) < 8){
            String blank = "";
            for(int m = 0; m < (8-measureWidth(firstString)); m++){
                blank+=" ";
            }
            firstString = "        "+firstString+blank;
        }

        if(measureWidth(secondString) < 8){
            String blank = "";
            for(int n = 0; n < (8-measureWidth(secondString)); n++){
                blank+=" ";
            }
            secondString+=blank;
        }

        if(measureWidth(thirdString) < 8){
            String blank = "";
            for(int l = 0; l < 8-measureWidth(thirdString); l++){
                blank+=" ";
            }
            thirdString = thirdString+blank;
        }
        return firstString+secondString+thirdString;
    }

    /**
     * 格式化具有四列数据的一行
     */
    public String formatFourColumns(String firstString, String secondString, String thirdString, String fourthString){
        // Widths are a 6-space indent + 4, then 7, 8 and 7, so 10+7+8+7 = 32. The indent is again
        // added only when the first value is shorter than 4.
        if(measureWidth(firstString) < 4){
            String blank = "";
            for(int m = 0; m < (4-measureWidth(firstString)); m++){
                blank+=" ";
            }
            firstString = "      "+firstString+blank;
        }

        if(measureWidth(secondString) < 7){
            String blank = "";
            for(int n = 0; n < (7-measureWidth(secondString)); n++){
                blank+=" ";
            }
            secondString+=blank;
        }

        if(measureWidth(thirdString) < 8){
            String blank = "";
            for(int l = 0; l < 8-measureWidth(thirdString); l++){
                blank+=" ";
            }
            thirdString = thirdString+blank;
        }
        if(measureWidth(fourthString) < 7){
            String blank = "";
            for(int k = 0; k < 7-measureWidth(fourthString); k++){
                blank+=" ";
            }
            fourthString = fourthString+blank;
        }
        return firstString+secondString+thirdString+fourthString;
    }

    /**
     * Widths are an 8-space indent + 6, then 6, 8 and 4, for 14+6+8+4 = 32; a first value of width
     * 6 or more loses the indent.
     */
    public String formatFourColumnsAlt(String firstString, String secondString, String thirdString, String fourthString){
        if(measureWidth(firstString) < 6){
            String blank = "";
            for(int m = 0; m < (6-measureWidth(firstString)); m++){
                blank+=" ";
            }
            firstString = "        "+firstString+blank;
        }

        if(measureWidth(secondString) < 6){
            String blank = "";
            for(int n = 0; n < (6-measureWidth(secondString)); n++){
                blank+=" ";
            }
            secondString+=blank;
        }

        if(measureWidth(thirdString) < 8){
            String blank = "";
            for(int l = 0; l < 8-measureWidth(thirdString); l++){
                blank+=" ";
            }
            thirdString = thirdString+blank;
        }
        if(measureWidth(fourthString) < 4){
            String blank = "";
            for(int k = 0; k < 4-measureWidth(fourthString); k++){
                blank+=" ";
            }
            fourthString = fourthString+blank;
        }

        return firstString+secondString+thirdString+fourthString;
    }

    /**
     * Narrower line: left padded to 16 and right right-aligned in 5, giving 21 columns when both
     * are short. A left of width exactly 16 is cut, not kept: width 16 or more keeps the first 8
     * chars, plus one space when the width is odd.
     */
    public String formatTwoColumnsAlt(String leftString, String rightString){
        String formatedLeft = "";
        String formatedRight = rightString;
        if(measureWidth(leftString) < 16){
            String blank = "";
            for(int m = 0; m < (16-measureWidth(leftString)); m++){
                blank+=" ";
            }
            formatedLeft = leftString+blank;
        }else{
            if(measureWidth(leftString)%2 == 0){
                formatedLeft = leftString.substring(0,8);
            }else{
                formatedLeft = leftString.substring(0,8)+" ";
            }
        }

        if(measureWidth(rightString) < 5){
            String blank = "";
            for(int m = 0; m < (5-measureWidth(rightString)); m++){
                blank+=" ";
            }
            formatedRight = blank+rightString;
        }
        return formatedLeft+formatedRight;
    }
}

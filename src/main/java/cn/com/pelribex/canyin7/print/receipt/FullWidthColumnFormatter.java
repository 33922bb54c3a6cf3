/*
 * Variant of ColumnFormatter with its own divider and its own column widths for the two-, three-
 * and four-column lines. Blank lines, measureWidth and formatTwoColumnsAlt are inherited
 * unchanged. Its padding loops step by 2 and append at most one space, so columns are not filled
 * out to their widths as in the base class. No first column gets the base class's fixed space
 * prefix. Cutting of an over-wide left column in formatTwoColumns matches the base class.
 */
package cn.com.pelribex.canyin7.print.receipt;

import cn.com.pelribex.canyin7.print.base.bean.PrintItemBean;

import java.util.ArrayList;

public class FullWidthColumnFormatter extends ColumnFormatter {

    @Override
    public void addDividerLine(ArrayList<PrintItemBean> itemList) {
        // Fifteen U+FF0D characters in place of the base class's 32 hyphens.
        itemList.add(new PrintItemBean("\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d"));
    }

    @Override
    public String formatTwoColumns(String leftString, String rightString){

        if(measureWidth(leftString) < 24){
            String blank = "";
            // Step-by-2 loop: m is always even, so it can equal gap-1 only when the gap (24 minus
            // width) is odd. Width 21 gives gap 3; m runs 0 then 2, and 2 == 2 appends one space.
            // Width 20 gives gap 4 and appends nothing, since the else branch adds nothing.
            for(int m = 0; m < (24-measureWidth(leftString)); m+=2){
                if(m == 24 - measureWidth(leftString) - 1){
                    blank+=" ";
                }else{
                    blank+="";
                }
            }
            leftString+=blank;
        }else if(measureWidth(leftString) > 24){
            // Over 24 the left is cut as in ColumnFormatter: first 12 chars, plus one space for
            // odd widths.
            if(measureWidth(leftString)%2 == 0){
                leftString = leftString.substring(0,12);
            }else{
                leftString = leftString.substring(0,12)+" ";
            }
        }

        // Right column uses threshold 6 with the same odd-gap rule: width 5 (gap 1) gets one
        // leading space, width 4 (gap 2) gets none.
        if(measureWidth(rightString) < 6){
            String blank = "";
            for(int m = 0; m < (6-measureWidth(rightString)); m+=2){
                if(m == 6 - measureWidth(rightString) - 1){
                    blank+=" ";
                }else{
                    blank+="";
                }
            }
            rightString = blank+rightString;
        }
        return leftString+rightString;
    }

    @Override
    public String formatThreeColumns(String firstString, String secondString, String thirdString){
        // Thresholds here are 8, 8 and 6. The first value is only padded, with nothing put in
        // front of it.
        if(measureWidth(firstString) < 8){
            String blank = "";
            for(int m = 0; m < (8-measureWidth(firstString)); m+=2){
                if(m == 8 - measureWidth(firstString) - 1){
                    blank+=" ";
                }else{
                    blank+="";
                }
            }
            firstString = ""+firstString+blank;
        }

        if(measureWidth(secondString) < 8){
            String blank = "";
            for(int n = 0; n < (8-measureWidth(secondString)); n+=2){
                if(n == 8 - measureWidth(secondString) - 1){
                    blank+=" ";
                }else{
                    blank+="";
                }
            }
            secondString+=blank;
        }

        if(measureWidth(thirdString) < 6){
            String blank = "";
            for(int l = 0; l < (6-measureWidth(thirdString)); l+=2){
                if(l == 6 - measureWidth(thirdString) - 1){
                    blank+=" ";
                }else{
                    blank+="";
                }
            }
            thirdString = thirdString+blank;
        }
        return firstString+secondString+thirdString;
    }

    @Override
    public String formatFourColumns(String firstString, String secondString, String thirdString, String fourthString){
        // Thresholds are 4, 6, 8 and 6, each with the odd-gap rule: a first value of width 3 (gap
        // 1) gets one space, width 2 (gap 2) gets none.
        if(measureWidth(firstString) < 4){
            String blank = "";
            for(int m = 0; m < (4-measureWidth(firstString)); m+=2){
                if(m == 4 - measureWidth(firstString) - 1){
                    blank+=" ";
                }else{
                    blank+="";
                }
            }
            firstString = ""+firstString+blank;
        }

        if(measureWidth(secondString) < 6){
            String blank = "";
            for(int n = 0; n < (6-measureWidth(secondString)); n+=2){
                if(n == 6 - measureWidth(secondString) - 1){
                    blank+=" ";
                }else{
                    blank+="";
                }
            }
            secondString+=blank;
        }

        if(measureWidth(thirdString) < 8){
            String blank = "";
            for(int l = 0; l < (8-measureWidth(thirdString)); l+=2){
                if(l == 8 - measureWidth(thirdString) - 1){
                    blank+=" ";
                }else{
                    blank+="";
                }
            }
            thirdString = thirdString+blank;
        }
        if(measureWidth(fourthString) < 6){
            String blank = "";
            for(int k = 0; k < (6-measureWidth(fourthString)); k+=2){
                if(k == 6 - measureWidth(fourthString) - 1){
                    blank+=" ";
                }else{
                    blank+="";
                }
            }
            fourthString = fourthString+blank;
        }
        return firstString+secondString+thirdString+fourthString;
    }

    @Override
    public String formatFourColumnsAlt(String firstString, String secondString, String thirdString, String fourthString){
        // Thresholds are 6, 6, 8 and 2, with the same at-most-one-space padding.
        if(measureWidth(firstString) < 6){
            String blank = "";
            for(int m = 0; m < (6-measureWidth(firstString)); m+=2){
                if(m == 6 - measureWidth(firstString) - 1){
                    blank+=" ";
                }else{
                    blank+="";
                }
            }
            firstString = ""+firstString+blank;
        }

        if(measureWidth(secondString) < 6){
            String blank = "";
            for(int n = 0; n < (6-measureWidth(secondString)); n+=2){
                if(n == 6 - measureWidth(secondString) - 1){
                    blank+=" ";
                }else{
                    blank+="";
                }
            }
            secondString+=blank;
        }

        if(measureWidth(thirdString) < 8){
            String blank = "";
            for(int l = 0; l < (8-measureWidth(thirdString)); l+=2){
                if(l == 8 - measureWidth(thirdString) - 1){
                    blank+=" ";
                }else{
                    blank+="";
                }
            }
            thirdString = thirdString+blank;
        }
        // With threshold 2, only width 1 gets a space (gap 1, so m = 0 matches). Width 0 has gap 2
        // and stays as is.
        if(measureWidth(fourthString) < 2){
            String blank = "";
            for(int k = 0; k < (2-measureWidth(fourthString)); k+=2){
                if(k == 2 - measureWidth(fourthString) - 1){
                    blank+=" ";
                }else{
                    blank+="";
                }
            }
            fourthString = fourthString+blank;
        }

        return firstString+secondString+thirdString+fourthString;
    }

}

/*
 * Prints through a command-building printer library. A PrintTask writes each line with its own
 * font configuration, then the task is executed. Titles are written centred at double scale; other
 * lines are written at normal scale. PrinterManager2 is initialized before the task runs. It is
 * released after the result, on completion, or when the service is unavailable.
 */
package cn.com.pelribex.canyin7.print.driver;

import android.content.Context;

import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.TCSLApplication;
import cn.com.pelribex.canyin7.print.base.bean.PrintItemBean;
import cn.com.pelribex.canyin7.print.receipt.PrinterManager2;

import com.printer.core.PrinterBuilder;
import com.printer.core.PrinterBuilder.Alignment;
import com.printer.core.PrinterBuilder.FontConfig;
import com.printer.core.PrinterBuilder.FontConfig.ScaleSize;
import com.printer.core.PrinterBuilder.FontConfig.ScaleSizeSmall;
import com.printer.core.PrinterBuilder.PrintTask;
import com.zalratec.sdk.core.exception.ServiceUnavailableException;

import java.util.Collection;

public class CommandPrinter extends BasePrinter {
    public CommandPrinter(Context context) {
        super(context);
    }

    @Override
    protected void doPrint(final Collection<PrintItemBean> collection) {
        // One FontConfig is reused for every item, so each branch sets both width and small scale
        // before writeConfig. Dropping either setter would let a title's 2x2 scale carry into the
        // following body lines.
        final FontConfig fontConfig = new FontConfig();
        // Initialized before the task is built and executed. The release calls in the callbacks
        // and in the catch pair with this call.
        PrinterManager2.getInstance().init(context);
        PrintTask task = new PrintTask() {
            @Override
            public void onBuild(PrinterBuilder builder) throws Exception {
                for(PrintItemBean item:collection){
                    if(item.isTitle()){
                        //设置字体宽度两倍
                        fontConfig.setCharWidthScale(ScaleSize.SC2x2);
                        //设置字体高度两倍
                        fontConfig.setSmallScale(ScaleSizeSmall.SC2x2);
                        builder.writeConfig(fontConfig);
                        //模式
                        builder.writeFlag(false);
                        builder.writeAlignedText(Alignment.CENTER,item.getText()+"\n");
                    }else{
                        fontConfig.setCharWidthScale(ScaleSize.SC1x1);
                        fontConfig.setSmallScale(ScaleSizeSmall.SC1x1);
                        builder.writeConfig(fontConfig);
                        //模式
                        builder.writeFlag(false);
                        builder.writeText(item.getText()+"\n");
                    }
                }
            }
            @Override
            public void onIntResult(int result) {
                // A result of 0 is success. Any other code goes through errorText, and the manager
                // is released in both cases.
                if(result == 0){
                    notifySuccess();
                }else{
                    notifyError(errorText(result));
                }
                PrinterManager2.getInstance().release();
            }

            @Override
            public void onComplete() {
                PrinterManager2.getInstance().release();
            }

            // Maps result codes to messages. 225, 227, 243 and 247 give fixed texts, and 240 gives
            // the print_again string. Any other code gives a generic message with the code in
            // brackets, so 99 ends in (99).
            public String errorText(int result){
                String error = "";
                switch(result){
                    case 225:
                        error = "电压过低";
                        break;
                    case 227:
                        error = "打印机温度过低";
                        break;
                    case 240:
                        error = TCSLApplication.getInstance().getResources().getString(R.string.print_again);
                        break;
                    case 243:
                        error = "电压高温异常";
                        break;
                    case 247:
                        error = "打印机繁忙";
                        break;
                    default:
                        error = "打印机出现异常，错误码("+result+")";
                }
                return error;
            }
        };
        try{
            // Only ServiceUnavailableException is caught here. Other exceptions from execute
            // propagate to the caller of doPrint.
            task.execute();
        }catch(ServiceUnavailableException e){
            e.printStackTrace();
            // The manager is released here too, because onIntResult is not reached.
            notifyError("打印机打开失败");
            PrinterManager2.getInstance().release();
        }
    }
}

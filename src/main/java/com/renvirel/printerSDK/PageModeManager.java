/*
 * Sends page-mode printer commands over a PrinterConnection. Each public static method checks that
 * the handle is non-null and connected, asks PrinterCommands to build the byte sequence, writes it
 * with handle.write, and logs the outcome and returns it as a boolean. Nothing is stored between
 * calls, so the printer holds the page state and callers must order the calls themselves: select
 * page mode, set area and direction, draw, then print or clear the page and exit. Overloads fill
 * in defaults and forward to the full versions. Failures never throw: a missing connection, a
 * false write and any caught exception all become false.
 */
package com.renvirel.printerSDK;

import android.util.Log;

import com.renvirel.printerSDK.communication.PrinterConnection;
import com.renvirel.printerSDK.utils.ImageUtils;

/**
 * Page Mode Manager - static helpers that send page mode commands
 * directly over a printer connection.
 */
public class PageModeManager {
    /**
     * Log tag shared by every message in this class, including the coordinate warning, so one
     * logcat filter shows all page-mode command traffic and its failures.
     */
    private static final String TAG = "PageModeManager";
    
    /**
     * Select page mode
     * Function: Set the printer to page mode (PM).
     * 
     * @param handle Printer connection handle
     * @return Whether successfully selected page mode
     */
    public static boolean selectPageMode(PrinterConnection handle) {
        // Rejects the call before any bytes are built. The null test comes first, so isConnected
        // is never called on a null handle. The same guard opens every method here that writes to
        // the handle.
        if (handle == null || !handle.isConnected()) {
            Log.e(TAG, "Printer not connected");
            return false;
        }
        
        // Any exception from building or writing the command is caught below and turned into
        // false, so callers only ever see a boolean and never a thrown error.
        try {
            byte[] cmd = PrinterCommands.selectPageMode();
            // write's boolean is passed straight back with no retry, so on false the caller
            // decides whether to resend the selection.
            boolean result = handle.write(cmd);
            if (result) {
                Log.d(TAG, "Page mode selected successfully");
            } else {
                Log.e(TAG, "Page mode selected failed");
            }
            return result;
        } catch (Exception e) {
            Log.e(TAG, "Page mode selected exception: " + e.getMessage(), e);
            return false;
        }
    }
    
    /**
     * Exit page mode
     * Function: Set the printer to exit page mode (PM).
     * 
     * @param handle Printer connection handle
     * @return Whether successfully exited page mode
     */
    public static boolean exitPageMode(PrinterConnection handle) {
        if (handle == null || !handle.isConnected()) {
            Log.e(TAG, "Printer not connected");
            return false;
        }
        
        try {
            // Same guard, build and write pattern as selectPageMode. Calling it when page mode was
            // never selected still sends the command, because this class keeps no record of which
            // mode the printer is in.
            byte[] cmd = PrinterCommands.exitPageMode();
            boolean result = handle.write(cmd);
            if (result) {
                Log.d(TAG, "Page mode exit successful");
            } else {
                Log.e(TAG, "Page mode exit failed");
            }
            return result;
        } catch (Exception e) {
            Log.e(TAG, "Page mode exit exception: " + e.getMessage(), e);
            return false;
        }
    }

    /**
     * Extended page mode selection
     *
     * Function: Select page mode with motion units and print area.
     * Default when omitted: nHorizontalMovementUnit=nVerticalMovementUnit=200, x=y=0, width=576, height=1200.
     *
     * @param handle Printer connection handle
     * @param nHorizontalMovementUnit Horizontal motion unit
     * @param nVerticalMovementUnit Vertical motion unit
     * @param x Print area start X (dots)
     * @param y Print area start Y (dots)
     * @param width Print area width (dots)
     * @param height Print area height (dots)
     * @return Whether the command was sent successfully
     */
    public static boolean selectPageModeEx(PrinterConnection handle,
                                           int nHorizontalMovementUnit,
                                           int nVerticalMovementUnit,
                                           int x, int y, int width, int height) {
        // This guard runs for all three selectPageModeEx forms, because the shorter overloads only
        // forward here.
        if (handle == null || !handle.isConnected()) {
            Log.e(TAG, "Printer not connected");
            return false;
        }
        try {
            // All six values go to PrinterCommands unchecked. A zero or negative width or height
            // is not rejected here, so any range limits live in the command builder or the
            // printer.
            byte[] cmd = PrinterCommands.selectPageModeEx(
                    nHorizontalMovementUnit, nVerticalMovementUnit, x, y, width, height);
            boolean result = handle.write(cmd);
            if (result) {
                Log.d(TAG, "Page mode extended selection successful: x=" + x + ", y=" + y + ", width=" + width + ", height=" + height);
            } else {
                Log.e(TAG, "Page mode extended selection failed");
            }
            return result;
        } catch (Exception e) {
            Log.e(TAG, "Page mode extended selection exception: " + e.getMessage(), e);
            return false;
        }
    }

    /**
     * Extended page mode selection with print area only (default motion units 200, 200).
     * Equivalent to: selectPageModeEx(handle, 200, 200, x, y, width, height)
     */
    public static boolean selectPageModeEx(PrinterConnection handle, int x, int y, int width, int height) {
        // Fills in only the motion units. For example, selectPageModeEx(h, 10, 20, 300, 400)
        // becomes selectPageModeEx(h, 200, 200, 10, 20, 300, 400).
        return selectPageModeEx(handle, 200, 200, x, y, width, height);
    }

    /**
     * Extended page mode selection with default parameters.
     * Equivalent to: selectPageModeEx(handle, 0, 0, 576, 1200)
     */
    public static boolean selectPageModeEx(PrinterConnection handle) {
        // Chains through the four-argument overload, so the full call becomes
        // selectPageModeEx(handle, 200, 200, 0, 0, 576, 1200). All three overloads end in the same
        // guarded method and share its logging.
        return selectPageModeEx(handle, 0, 0, PrinterConstants.PAPER_WIDTH_80MM, 1200);
    }
    
    /**
     * Page print
     * Function: Print the data in the current page.
     * 
     * @param handle Printer connection handle
     * @return Whether successfully printed
     */
    public static boolean pagePrintPage(PrinterConnection handle) {
        if (handle == null || !handle.isConnected()) {
            Log.e(TAG, "Printer not connected");
            return false;
        }
        
        try {
            // Printing the page is a separate command from selecting page mode. Draw calls made
            // before this one send content for the current page, and a false result here means
            // that content was not printed by this call.
            byte[] cmd = PrinterCommands.printInPageMode();
            boolean result = handle.write(cmd);
            if (result) {
                Log.d(TAG, "Page print successful");
            } else {
                Log.e(TAG, "Page print failed");
            }
            return result;
        } catch (Exception e) {
            Log.e(TAG, "Page print exception: " + e.getMessage(), e);
            return false;
        }
    }
    
    /**
     * Page clear
     * Function: Cancel the print data in the current page.
     * 
     * @param handle Printer connection handle
     * @return Whether successfully cleared
     */
    public static boolean pageClearPage(PrinterConnection handle) {
        if (handle == null || !handle.isConnected()) {
            Log.e(TAG, "Printer not connected");
            return false;
        }
        
        try {
            // Discards the current page content without printing it. Like every method here, it
            // changes no state on the Java side, because none is kept.
            byte[] cmd = PrinterCommands.cancelPrintDataInPageMode();
            boolean result = handle.write(cmd);
            if (result) {
                Log.d(TAG, "Page clear successful");
            } else {
                Log.e(TAG, "Page clear failed");
            }
            return result;
        } catch (Exception e) {
            Log.e(TAG, "Page clear exception: " + e.getMessage(), e);
            return false;
        }
    }
    
    /**
     * Set motion units
     * 
     * @param handle Printer connection handle
     * @param x Horizontal motion unit
     * @param y Vertical motion unit
     * @return Whether successfully set
     */
    public static boolean setMovementUnits(PrinterConnection handle, int x, int y) {
        if (handle == null || !handle.isConnected()) {
            Log.e(TAG, "Printer not connected");
            return false;
        }
        
        try {
            // x and y are the horizontal and vertical motion units, the same pair selectPageModeEx
            // takes as nHorizontalMovementUnit and nVerticalMovementUnit. They are not page
            // coordinates.
            byte[] cmd = PrinterCommands.setMovementUnits(x, y);
            boolean result = handle.write(cmd);
            if (result) {
                Log.d(TAG, "Motion units set successfully: x=" + x + ", y=" + y);
            } else {
                Log.e(TAG, "Motion units set failed");
            }
            return result;
        } catch (Exception e) {
            Log.e(TAG, "Motion units set exception: " + e.getMessage(), e);
            return false;
        }
    }
    
    /**
     * Page set page area
     * Function: Set the print area in page mode.
     * 
     * @param handle Printer connection handle
     * @param x Start point x
     * @param y Start point y
     * @param width Page width
     * @param height Page height
     * @return Whether successfully set
     */
    public static boolean pageSetPageArea(PrinterConnection handle, int x, int y, int width, int height) {
        if (handle == null || !handle.isConnected()) {
            Log.e(TAG, "Printer not connected");
            return false;
        }
        
        try {
            // Unlike selectPageModeEx, which builds the area together with motion units and the
            // page-mode selection, this builds a command that carries only the four area values.
            byte[] cmd = PrinterCommands.setPrintAreaInPageMode(x, y, width, height);
            boolean result = handle.write(cmd);
            if (result) {
                Log.d(TAG, "Page area set successfully: x=" + x + ", y=" + y + ", width=" + width + ", height=" + height);
            } else {
                Log.e(TAG, "Page area set failed");
            }
            return result;
        } catch (Exception e) {
            Log.e(TAG, "Page area set exception: " + e.getMessage(), e);
            return false;
        }
    }
    
    /**
     * Page set page draw direction
     * Function: Set the drawing direction of the print area in page mode.
     * 
     * @param handle Printer connection handle
     * @param direction Drawing direction
     * @return Whether successfully set
     */
    public static boolean pageSetPageDrawDirection(PrinterConnection handle, int direction) {
        if (handle == null || !handle.isConnected()) {
            Log.e(TAG, "Printer not connected");
            return false;
        }
        
        try {
            // direction is passed through as an int with no range check here. The accepted values
            // are decided by PrinterCommands.setPrintAreaDirection and the device.
            byte[] cmd = PrinterCommands.setPrintAreaDirection(direction);
            boolean result = handle.write(cmd);
            if (result) {
                Log.d(TAG, "Page draw direction set successfully: direction=" + direction);
            } else {
                Log.e(TAG, "Page draw direction set failed");
            }
            return result;
        } catch (Exception e) {
            Log.e(TAG, "Page draw direction set exception: " + e.getMessage(), e);
            return false;
        }
    }
    
    /**
     * Draw line
     * Function: Draw a line with line type 1.
     * 
     * @param handle Printer connection handle
     * @param x1 Start point x
     * @param y1 Start point y
     * @param x2 End point x
     * @param y2 End point y
     * @return Whether successfully drawn
     */
    public static boolean pageDrawLine(PrinterConnection handle, int x1, int y1, int x2, int y2) {
        // Defaults lineType to 1 and forwards. The guard, logging and exception handling all come
        // from the six-argument overload.
        return pageDrawLine(handle, x1, y1, x2, y2, 1);
    }
    
    /**
     * Draw line (specify line type)
     * 
     * @param handle Printer connection handle
     * @param x1 Start point x
     * @param y1 Start point y
     * @param x2 End point x
     * @param y2 End point y
     * @param lineType Line type
     * @return Whether successfully drawn
     */
    public static boolean pageDrawLine(PrinterConnection handle, int x1, int y1, int x2, int y2, int lineType) {
        // The guard sits here rather than in the five-argument form, so both line methods reject a
        // null or disconnected handle at the same point.
        if (handle == null || !handle.isConnected()) {
            Log.e(TAG, "Printer not connected");
            return false;
        }
        
        try {
            // The endpoints go into the single command built here rather than into separate
            // positioning writes, as the barcode and NV bitmap methods do, so this method never
            // leaves a half-sent sequence.
            byte[] cmd = PrinterCommands.drawLineInPageMode(x1, y1, x2, y2, lineType);
            boolean result = handle.write(cmd);
            if (result) {
                // Only the endpoints are logged; lineType does not appear in the message.
                Log.d(TAG, "Page mode line drawing successful: (" + x1 + "," + y1 + ")-(" + x2 + "," + y2 + ")");
            } else {
                Log.e(TAG, "Page mode line drawing failed");
            }
            return result;
        } catch (Exception e) {
            Log.e(TAG, "Page mode line drawing exception: " + e.getMessage(), e);
            return false;
        }
    }
    
    /**
     * Draw rectangle
     * Function: Draw a filled or hollow rectangle.
     * 
     * @param handle Printer connection handle
     * @param mode Rectangle mode: 0=frame, 1=filled
     * @param x Top left x
     * @param y Top left y
     * @param width Rectangle width
     * @param height Rectangle height
     * @return Whether successfully drawn
     */
    public static boolean pageDrawRectangle(PrinterConnection handle, int mode, int x, int y, int width, int height) {
        if (handle == null || !handle.isConnected()) {
            Log.e(TAG, "Printer not connected");
            return false;
        }
        
        try {
            // mode is not validated. The two convenience wrappers below pass 0 or 1, and any other
            // value reaches the command builder unchanged.
            byte[] cmd = PrinterCommands.drawRectangleInPageMode(mode, x, y, width, height);
            boolean result = handle.write(cmd);
            if (result) {
                Log.d(TAG, "Rectangle drawing successful: mode=" + mode + ", x=" + x + ", y=" + y + ", width=" + width + ", height=" + height);
            } else {
                Log.e(TAG, "Rectangle drawing failed");
            }
            return result;
        } catch (Exception e) {
            Log.e(TAG, "Rectangle drawing exception: " + e.getMessage(), e);
            return false;
        }
    }
    
    /**
     * Draw rectangle frame (convenience method)
     */
    public static boolean pageDrawRectangleBorder(PrinterConnection handle, int x, int y, int width, int height) {
        // Passes mode 0 to pageDrawRectangle, so the guard, logging and exception handling happen
        // there and the log shows mode=0.
        return pageDrawRectangle(handle, 0, x, y, width, height);
    }
    
    /**
     * Draw filled rectangle (convenience method)
     */
    public static boolean pageDrawFilledRectangle(PrinterConnection handle, int x, int y, int width, int height) {
        // Passes mode 1 through the same path; the log line shows mode=1.
        return pageDrawRectangle(handle, 1, x, y, width, height);
    }

    /**
     * Logs a warning when x or y exceeds 255, since printers that ignore the high byte
     * would wrap and overlap the content.
     */
    private static void warnIfCoordinateMayWrap(int x, int y) {
        // Warns only; it never alters or clamps the coordinates. With x=300 and y=10 the message
        // is logged and 300 is still sent. With x=255 and y=255 nothing is logged, because the
        // test is strictly greater than 255. Negative values pass silently.
        if (x > 255 || y > 255) {
            Log.w(TAG, "Page mode coordinate exceeds 255 (x=" + x + ", y=" + y
                    + "); printers that ignore the high byte will wrap and overlap content, "
                    + "keep page content within 0~255 when possible");
        }
    }

    /**
     * In-page text
     * Function: Draw text at specified coordinates.
     * 
     * @param handle Printer connection handle
     * @param x Start point x
     * @param y Start point y
     * @param str Text string
     * @return Whether successfully set
     */
    public static boolean pageDrawText(PrinterConnection handle, int x, int y, String str) {
        // The connection check runs before the text check, so a disconnected call with empty text
        // logs "Printer not connected" and never reaches the empty-text message.
        if (handle == null || !handle.isConnected()) {
            Log.e(TAG, "Printer not connected");
            return false;
        }

        // An empty string is refused as well as null, so a call with "" sends nothing and returns
        // false even when the connection is fine.
        if (str == null || str.isEmpty()) {
            Log.e(TAG, "Text content is empty");
            return false;
        }
        
        try {
            // Runs inside the try and after both guards, so the warning appears only for calls
            // that go on to build and send a command.
            warnIfCoordinateMayWrap(x, y);
            // Coordinates and text go into one command from PrinterCommands.pageDrawText. How the
            // string becomes bytes is decided there, not in this method.
            byte[] cmd = PrinterCommands.pageDrawText(x, y, str);
            boolean result = handle.write(cmd);
            if (result) {
                // The success log includes the full text, so page content shows up in debug logs.
                Log.d(TAG, "Page text drawing successful: x=" + x + ", y=" + y + ", text=" + str);
            } else {
                Log.e(TAG, "Page text drawing failed");
            }
            return result;
        } catch (Exception e) {
            // Exceptions from building or writing, including any raised while PrinterCommands
            // turns the string into bytes, end here as false.
            Log.e(TAG, "Page text drawing exception: " + e.getMessage(), e);
            return false;
        }
    }
    
    /**
     * In-page text (UTF-8)
     * Function: Draw text at specified coordinates; supports UTF-8 encoding.
     * 
     * @param handle Printer connection handle
     * @param x Start point x
     * @param y Start point y
     * @param str UTF-8 string
     * @return Whether successfully set
     */
    public static boolean pageDrawTextUTF8(PrinterConnection handle, int x, int y, String str) {
        if (handle == null || !handle.isConnected()) {
            Log.e(TAG, "Printer not connected");
            return false;
        }

        // Uses the same order as pageDrawText: the connection check, then the empty-text check.
        if (str == null || str.isEmpty()) {
            Log.e(TAG, "Text content is empty");
            return false;
        }
        
        try {
            // The encoding-specific variants share this pattern and differ only in the
            // PrinterCommands builder they call. Unlike pageDrawText, they do not log the
            // coordinate warning.
            byte[] cmd = PrinterCommands.pageDrawTextUTF8(x, y, str);
            boolean result = handle.write(cmd);
            if (result) {
                Log.d(TAG, "Page UTF-8 text drawing successful: x=" + x + ", y=" + y + ", text=" + str);
            } else {
                Log.e(TAG, "Page UTF-8 text drawing failed");
            }
            return result;
        } catch (Exception e) {
            Log.e(TAG, "Page UTF-8 text drawing exception: " + e.getMessage(), e);
            return false;
        }
    }
    
    /**
     * In-page text (GBK)
     * Function: Draw text at specified coordinates; supports GBK encoding.
     * 
     * @param handle Printer connection handle
     * @param x Start point x
     * @param y Start point y
     * @param str GBK string
     * @return Whether successfully set
     */
    public static boolean pageDrawTextGBK(PrinterConnection handle, int x, int y, String str) {
        if (handle == null || !handle.isConnected()) {
            Log.e(TAG, "Printer not connected");
            return false;
        }

        if (str == null || str.isEmpty()) {
            Log.e(TAG, "Text content is empty");
            return false;
        }
        
        try {
            // The GBK builder receives the Java string as is, so the conversion to GBK bytes
            // happens inside PrinterCommands.pageDrawTextGBK.
            byte[] cmd = PrinterCommands.pageDrawTextGBK(x, y, str);
            boolean result = handle.write(cmd);
            if (result) {
                Log.d(TAG, "Page GBK text drawing successful: x=" + x + ", y=" + y + ", text=" + str);
            } else {
                Log.e(TAG, "Page GBK text drawing failed");
            }
            return result;
        } catch (Exception e) {
            Log.e(TAG, "Page GBK text drawing exception: " + e.getMessage(), e);
            return false;
        }
    }
    
    /**
     * In-page text (BIG5)
     * Function: Draw text at specified coordinates; supports BIG5 encoding.
     * 
     * @param handle Printer connection handle
     * @param x Start point x
     * @param y Start point y
     * @param str BIG5 string
     * @return Whether successfully set
     */
    public static boolean pageDrawTextInBIG5(PrinterConnection handle, int x, int y, String str) {
        if (handle == null || !handle.isConnected()) {
            Log.e(TAG, "Printer not connected");
            return false;
        }

        if (str == null || str.isEmpty()) {
            Log.e(TAG, "Text content is empty");
            return false;
        }
        
        try {
            // BIG5 variant: the builder is the only difference from the UTF-8 form, and the same
            // empty and connection rules apply.
            byte[] cmd = PrinterCommands.pageDrawTextInBIG5(x, y, str);
            boolean result = handle.write(cmd);
            if (result) {
                Log.d(TAG, "Page BIG5 text drawing successful: x=" + x + ", y=" + y + ", text=" + str);
            } else {
                Log.e(TAG, "Page BIG5 text drawing failed");
            }
            return result;
        } catch (Exception e) {
            Log.e(TAG, "Page BIG5 text drawing exception: " + e.getMessage(), e);
            return false;
        }
    }
    
    /**
     * In-page text (Shift_JIS)
     * Function: Draw text at specified coordinates; supports Shift_JIS encoding.
     * 
     * @param handle Printer connection handle
     * @param x Start point x
     * @param y Start point y
     * @param str Shift_JIS string
     * @return Whether successfully set
     */
    public static boolean pageDrawTextInShiftJIS(PrinterConnection handle, int x, int y, String str) {
        if (handle == null || !handle.isConnected()) {
            Log.e(TAG, "Printer not connected");
            return false;
        }

        if (str == null || str.isEmpty()) {
            Log.e(TAG, "Text content is empty");
            return false;
        }
        
        try {
            // Shift_JIS variant: the string is handed over unencoded, and the builder decides the
            // byte form.
            byte[] cmd = PrinterCommands.pageDrawTextInShiftJIS(x, y, str);
            boolean result = handle.write(cmd);
            if (result) {
                Log.d(TAG, "Page Shift_JIS text drawing successful: x=" + x + ", y=" + y + ", text=" + str);
            } else {
                Log.e(TAG, "Page Shift_JIS text drawing failed");
            }
            return result;
        } catch (Exception e) {
            Log.e(TAG, "Page Shift_JIS text drawing exception: " + e.getMessage(), e);
            return false;
        }
    }
    
    /**
     * In-page text (EUC-KR)
     * Function: Draw text at specified coordinates; supports EUC-KR encoding.
     * 
     * @param handle Printer connection handle
     * @param x Start point x
     * @param y Start point y
     * @param str EUC-KR string
     * @return Whether successfully set
     */
    public static boolean pageDrawTextInEUCKR(PrinterConnection handle, int x, int y, String str) {
        if (handle == null || !handle.isConnected()) {
            Log.e(TAG, "Printer not connected");
            return false;
        }

        if (str == null || str.isEmpty()) {
            Log.e(TAG, "Text content is empty");
            return false;
        }
        
        try {
            // EUC-KR variant: same single write, and the same false result for a failed write or a
            // caught exception.
            byte[] cmd = PrinterCommands.pageDrawTextInEUCKR(x, y, str);
            boolean result = handle.write(cmd);
            if (result) {
                Log.d(TAG, "Page EUC-KR text drawing successful: x=" + x + ", y=" + y + ", text=" + str);
            } else {
                Log.e(TAG, "Page EUC-KR text drawing failed");
            }
            return result;
        } catch (Exception e) {
            Log.e(TAG, "Page EUC-KR text drawing exception: " + e.getMessage(), e);
            return false;
        }
    }
    
    /**
     * In-page one-dimensional barcode drawing
     * Function: Prints one-dimensional barcode at the specified location
     * (hriPos=2, height=55, width=4).
     * 
     * @param handle Printer connection handle
     * @param x Barcode starting x
     * @param y Barcode starting y
     * @param nBarcodeType Barcode type
     * @param str Barcode data information
     * @return Whether successfully set
     */
    public static boolean pageDrawBarcode(PrinterConnection handle, int x, int y, int nBarcodeType, String str) {
        // Forwards to the full overload, so this short form also writes the separate vertical and
        // horizontal positioning commands and logs the coordinate warning.
        return pageDrawBarcode(handle, x, y, nBarcodeType, str, 2, 55, 4);
    }
    
    /**
     * In-page one-dimensional barcode drawing (full parameters)
     * 
     * @param handle Printer connection handle
     * @param x Barcode starting x
     * @param y Barcode starting y
     * @param nBarcodeType Barcode type
     * @param str Barcode data information
     * @param hriPos HRI position
     * @param height Barcode height (dots)
     * @param width Barcode width
     * @return Whether successfully set
     */
    public static boolean pageDrawBarcode(PrinterConnection handle, int x, int y, int nBarcodeType, 
                                          String str, int hriPos, int height, int width) {
        if (handle == null || !handle.isConnected()) {
            Log.e(TAG, "Printer not connected");
            return false;
        }

        // An empty payload is refused before any write, so no positioning command is sent for a
        // barcode that would not follow.
        if (str == null || str.isEmpty()) {
            Log.e(TAG, "Barcode data is empty");
            return false;
        }

        
        try {
            // The warning runs before any write and checks the same x and y that the positioning
            // commands receive.
            warnIfCoordinateMayWrap(x, y);
            // Position first, then the barcode body.
            if (!handle.write(PrinterCommands.setVerticalPositionInPageMode(y))) {
                Log.e(TAG, "Page barcode vertical positioning failed");
                return false;
            }
            // Each write is separate, so a failure here returns false after the vertical position
            // has already reached the printer. False does not mean nothing was sent.
            if (!handle.write(PrinterCommands.setHorizontalPositionInPageMode(x))) {
                Log.e(TAG, "Page barcode horizontal positioning failed");
                return false;
            }

            // The body command carries no coordinates. It depends on the two position commands
            // just written, so reordering or dropping them would place the barcode wherever the
            // printer's position was left.
            byte[] cmd = PrinterCommands.drawBarcodeInPageModeBody(nBarcodeType, str, hriPos, height, width);
            boolean result = handle.write(cmd);

            if (result) {
                Log.d(TAG, "Page barcode drawing successful: x=" + x + ", y=" + y + ", type=" + nBarcodeType + ", data=" + str);
            } else {
                Log.e(TAG, "Page barcode drawing failed");
            }
            return result;
        } catch (Exception e) {
            Log.e(TAG, "Page barcode drawing exception: " + e.getMessage(), e);
            return false;
        }
    }

    /**
     * Draw 1D barcode and force centered HRI text under the barcode.
     * This version sends barcode body first, then draws centered text via page-mode text command.
     *
     * @param handle Printer connection handle
     * @param x Barcode starting x (page coordinate)
     * @param y Barcode starting y (page coordinate)
     * @param nBarcodeType Barcode type
     * @param str Barcode payload
     * @param height Barcode height in dots
     * @param width Barcode dot width
     * @param hriGapDots Vertical gap (dots) between barcode bottom and text top
     * @return Whether all commands were sent successfully
     */
    public static boolean pageDrawBarcodeWithCenteredHri(PrinterConnection handle,
                                                         int x,
                                                         int y,
                                                         int nBarcodeType,
                                                         String str,
                                                         int height,
                                                         int width,
                                                         int hriGapDots) {
        // Four writes in order: vertical position, horizontal position, barcode body with HRI
        // value 0, then the caption through pageDrawText. The first false stops the sequence and
        // is returned, and earlier commands stay sent.
        if (handle == null || !handle.isConnected()) {
            Log.e(TAG, "Printer not connected");
            return false;
        }

        if (str == null || str.isEmpty()) {
            Log.e(TAG, "Barcode data is empty");
            return false;
        }

        try {
            warnIfCoordinateMayWrap(x, y);
            // Positioning mirrors pageDrawBarcode: vertical first, then horizontal, each checked.
            if (!handle.write(PrinterCommands.setVerticalPositionInPageMode(y))) {
                Log.e(TAG, "Page barcode vertical positioning failed");
                return false;
            }
            if (!handle.write(PrinterCommands.setHorizontalPositionInPageMode(x))) {
                Log.e(TAG, "Page barcode horizontal positioning failed");
                return false;
            }

            // HRI off; the text is drawn manually to control centering.
            if (!handle.write(PrinterCommands.drawBarcodeInPageModeBody(nBarcodeType, str, 0, height, width))) {
                // If the body write fails, the caption is skipped, so no text is drawn under a
                // missing barcode.
                Log.e(TAG, "Page barcode drawing failed");
                return false;
            }

            // Center the text under the barcode width estimated by its type's rules.
            int barcodeWidthDots = PrinterCommands.estimateBarcodeWidthDots(nBarcodeType, str, width);

            // Approximate text width at 12 dots per character.
            int charWidthDots = 12;
            // str.length() counts UTF-16 chars, not printed glyphs or encoded bytes. For
            // "12345678" the text is taken as 8 * 12 = 96 dots.
            int textWidthDots = str.length() * charWidthDots;

            // Worked example: an estimated barcode width of 150 dots and 96 text dots give textX =
            // x + (150 - 96) / 2 = x + 27. When the text is wider, say 80 against 96, (80 - 96) /
            // 2 = -8 is clamped to 0. The text then starts at x and extends past the barcode's
            // right edge instead of starting left of it. Integer division drops any half dot.
            int textX = x + Math.max(0, (barcodeWidthDots - textWidthDots) / 2);
            // The text starts below the bars: y=10, height=55 and hriGapDots=4 give textY = 69.
            // The clamp only matters when a negative gap would push the sum below 0.
            int textY = Math.max(0, y + height + hriGapDots);

            // Goes through the public pageDrawText, which repeats the connection and empty checks,
            // logs its own coordinate warning for textX and textY, and catches its own exceptions.
            // Its false becomes the whole method's result even though the barcode body was already
            // sent.
            boolean result = pageDrawText(handle, textX, textY, str);
            if (result) {
                Log.d(TAG, "Page barcode(centered HRI) drawing successful: x=" + x + ", y=" + y + ", data=" + str);
            } else {
                Log.e(TAG, "Page barcode(centered HRI) text drawing failed");
            }
            return result;
        } catch (Exception e) {
            Log.e(TAG, "Page barcode(centered HRI) drawing exception: " + e.getMessage(), e);
            return false;
        }
    }
    
    /**
     * In-page NV bitmap print
     * 
     * @param handle Printer connection handle
     * @param x Start point x
     * @param y Start point y
     * @param nvNumber NV bitmap number
     * @param mode Print mode
     * @return Whether successfully set
     */
    public static boolean pageDrawNvBitmap(PrinterConnection handle, int x, int y, int nvNumber, int mode) {
        if (handle == null || !handle.isConnected()) {
            Log.e(TAG, "Printer not connected");
            return false;
        }
        
        try {
            warnIfCoordinateMayWrap(x, y);
            // Uses the same two-step positioning as the barcode methods. printNvBitmap takes only
            // the image number and mode, so the stored image is placed wherever these two commands
            // left the print position.
            if (!handle.write(PrinterCommands.setVerticalPositionInPageMode(y))) {
                Log.e(TAG, "Page NV image vertical positioning failed");
                return false;
            }
            if (!handle.write(PrinterCommands.setHorizontalPositionInPageMode(x))) {
                Log.e(TAG, "Page NV image horizontal positioning failed");
                return false;
            }

            // nvNumber and mode go to the builder unchecked; no test here confirms that an image
            // with that number exists on the printer.
            byte[] cmd = PrinterCommands.printNvBitmap(nvNumber, mode);
            boolean result = handle.write(cmd);
            if (result) {
                Log.d(TAG, "Page NV image drawing successful: x=" + x + ", y=" + y + ", number=" + nvNumber);
            } else {
                Log.e(TAG, "Page NV image drawing failed");
            }
            return result;
        } catch (Exception e) {
            Log.e(TAG, "Page NV image drawing exception: " + e.getMessage(), e);
            return false;
        }
    }
    
    /**
     * In-page QR code drawing
     * 
     * @param handle Printer connection handle
     * @param x Barcode starting x
     * @param y Barcode starting y
     * @param nVersion Barcode version
     * @param nECCLevel Error correction level
     * @param str Barcode data information
     * @return Whether successfully set
     */
    public static boolean pageDrawQRCode(PrinterConnection handle, int x, int y, int nVersion, int nECCLevel, String str) {
        if (handle == null || !handle.isConnected()) {
            Log.e(TAG, "Printer not connected");
            return false;
        }

        // The QR payload must be non-empty, while nVersion and nECCLevel go to the builder without
        // range checks.
        if (str == null || str.isEmpty()) {
            Log.e(TAG, "QR code data is empty");
            return false;
        }

        try {
            // Coordinates are part of this single command, so unlike the 1D barcode path there are
            // no separate position writes and no coordinate warning.
            byte[] cmd = PrinterCommands.drawQRCodeInPageMode(x, y, nVersion, nECCLevel, str);
            boolean result = handle.write(cmd);
            if (result) {
                Log.d(TAG, "Page QR code drawing successful: x=" + x + ", y=" + y + ", version=" + nVersion + ", ecc=" + nECCLevel + ", data=" + str);
            } else {
                Log.e(TAG, "Page QR code drawing failed");
            }
            return result;
        } catch (Exception e) {
            Log.e(TAG, "Page QR code drawing exception: " + e.getMessage(), e);
            return false;
        }
    }
    
    /**
     * Draw bitmap image from file
     * Function: Print bitmap at page mode coordinates.
     * 
     * @param handle Printer connection handle
     * @param x Start point x
     * @param y Start point y
     * @param filePath Image file path
     * @param width Image width
     * @param height Image height
     * @return Whether successfully set
     */
    public static boolean pageDrawRasterImageFromFile(PrinterConnection handle, int x, int y, 
                                                       String filePath, int width, int height) {
        if (handle == null || !handle.isConnected()) {
            Log.e(TAG, "Printer not connected");
            return false;
        }
        
        // Because of trim(), a path of only spaces is also rejected. A path that passes is still
        // handed to ImageUtils untrimmed, surrounding spaces included.
        if (filePath == null || filePath.trim().isEmpty()) {
            Log.e(TAG, "File path is empty");
            return false;
        }
        
        try {
            // ImageUtils reads and converts the file at the given width and height. A null or
            // empty result counts as failure before anything is written, so a bad file sends no
            // command at all.
            byte[] imageData = ImageUtils.printRasterImageFromFile(filePath, width, height);
            if (imageData == null || imageData.length == 0) {
                Log.e(TAG, "Image file conversion failed: " + filePath);
                return false;
            }

            // The width and height used for the conversion are also passed to the command, so the
            // raster bytes and the size the command carries come from one pair of values.
            byte[] cmd = PrinterCommands.pageDrawRasterImage(x, y, width, height, imageData);
            
            // One write carries position, size and raster data together, so there is no separate
            // positioning step to fail partway.
            boolean result = handle.write(cmd);
            if (result) {
                Log.d(TAG, "Page image file drawing successful: x=" + x + ", y=" + y + ", path=" + filePath);
            } else {
                Log.e(TAG, "Page image file drawing failed");
            }
            return result;
        } catch (Exception e) {
            Log.e(TAG, "Page image file drawing exception: " + e.getMessage(), e);
            return false;
        }
    }
    
    /**
     * Draw bitmap image from bitmap data
     * 
     * @param handle Printer connection handle
     * @param x Start point x
     * @param y Start point y
     * @param imageData Bitmap file data (byte array)
     * @param width Image width
     * @param height Image height
     * @return Whether successfully set
     */
    public static boolean pageDrawRasterImageFromData(PrinterConnection handle, int x, int y, 
                                                       byte[] imageData, int width, int height) {
        if (handle == null || !handle.isConnected()) {
            Log.e(TAG, "Printer not connected");
            return false;
        }
        
        // Checks the caller's input first. The converted output is checked separately below,
        // because a non-empty input can still convert to nothing.
        if (imageData == null || imageData.length == 0) {
            Log.e(TAG, "Image data is empty");
            return false;
        }
        
        try {
            // imageData is converted here, not sent raw. Only printData, the converted result,
            // reaches pageDrawRasterImage.
            byte[] printData = ImageUtils.printRasterImageFromData(imageData, width, height);
            if (printData == null || printData.length == 0) {
                Log.e(TAG, "Image data conversion failed");
                return false;
            }

            byte[] cmd = PrinterCommands.pageDrawRasterImage(x, y, width, height, printData);
            
            boolean result = handle.write(cmd);
            if (result) {
                Log.d(TAG, "Page image data drawing successful: x=" + x + ", y=" + y);
            } else {
                Log.e(TAG, "Page image data drawing failed");
            }
            return result;
        } catch (Exception e) {
            Log.e(TAG, "Page image data drawing exception: " + e.getMessage(), e);
            return false;
        }
    }
    
    /**
     * Draw bitmap image from pixel array
     * 
     * @param handle Printer connection handle
     * @param x Start point x
     * @param y Start point y
     * @param pixels Pixel array
     * @param imgWidth Source image width
     * @param imgHeight Source image height
     * @param width Image width
     * @param height Image height
     * @return Whether successfully set
     */
    public static boolean pageDrawRasterImageFromPixels(PrinterConnection handle, int x, int y, 
                                                         int[] pixels, int imgWidth, int imgHeight,
                                                         int width, int height) {
        if (handle == null || !handle.isConnected()) {
            Log.e(TAG, "Printer not connected");
            return false;
        }
        
        // Only null and empty are checked. Whether pixels.length matches imgWidth * imgHeight is
        // not checked here and is left to ImageUtils.
        if (pixels == null || pixels.length == 0) {
            Log.e(TAG, "Pixel data is empty");
            return false;
        }
        
        try {
            // imgWidth and imgHeight describe the source array, while width and height are the
            // output size. For a 400 by 300 source converted at 200 by 150, the command below is
            // built with 200 and 150, never with the source 400 and 300.
            byte[] imageData = ImageUtils.printRasterImageFromPixels(pixels, imgWidth, imgHeight, width, height);
            if (imageData == null || imageData.length == 0) {
                Log.e(TAG, "Pixel data conversion failed");
                return false;
            }

            byte[] cmd = PrinterCommands.pageDrawRasterImage(x, y, width, height, imageData);
            
            boolean result = handle.write(cmd);
            if (result) {
                Log.d(TAG, "Page pixel image drawing successful: x=" + x + ", y=" + y);
            } else {
                Log.e(TAG, "Page pixel image drawing failed");
            }
            return result;
        } catch (Exception e) {
            Log.e(TAG, "Page pixel image drawing exception: " + e.getMessage(), e);
            return false;
        }
    }
}

/*
 * Static and instance helpers for an app that reads JSON over HTTP and logs user actions. GetJson
 * and GetJsonLogin send a GET with a bearer token and return the whole response body, or an empty
 * string on any failure. The date helpers parse and format "yyyy/MM/dd" strings, and each call
 * creates its own SimpleDateFormat, so no formatter is shared between threads. Encodestr2 turns
 * text into shifted hex digits using isNumeric and toHexString. The SetMonitorRecords* builders
 * fill monitor log objects stamped with the current local time, and VerifyPasswordComplexity
 * checks a password against fixed rules.
 */
package com.dalvovik.eradmicroimage.help;

import com.dalvovik.eradmicroimage.ActivityLogin;
import com.dalvovik.eradmicroimage.modle.MonitorRecords;
import com.dalvovik.eradmicroimage.modle.MonitorRecordsLogin;
import com.dalvovik.eradmicroimage.modle.MonitorRecordsReport;
import com.google.gson.Gson;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Scanner;

public class MyHelp {

    // 获取Json数据
    public static String GetJson(String MyUrl,String Token)
    {
        // Stays empty unless the whole body is read, so callers must treat "" as a failed request.
        String result = "";

        ActivityLogin.isDeadline(); //验证是否超时

        try
        {
            //建立连接
            URL url = new URL(MyUrl);
            // openConnection does not contact the server; the request goes out as a GET when
            // getInputStream is called below.
            HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
            //设置连接属性
            httpConn.setRequestProperty("Content-type","application/json");
            // The token is added after the "Bearer " prefix as given, so a null token is sent as
            // the text "Bearer null".
            httpConn.setRequestProperty("Authorization","Bearer "+Token);
            //取得输入流，得到返回的Json字符串数据
            InputStream response = httpConn.getInputStream();
            // The "\\A" delimiter matches only at the start of input, so next() returns the whole
            // stream as one token; an empty body makes next() throw, which the catch turns into
            // "".
            result = new Scanner(response,"UTF-8").useDelimiter("\\A").next();

        }
        catch (Exception e)
        {
            // HttpURLConnection throws an IOException from getInputStream for error statuses of
            // 400 and above, so those also end here and return "".
            e.printStackTrace();
        }
        return result;
    }

    // 获取Json数据(附带Cookie)
    public static String GetJsonLogin(String MyUrl,String Token,String Cookie)
    {
        String result = "";

        ActivityLogin.isDeadline(); //验证是否超时

        try
        {
            //建立连接
            URL url = new URL(MyUrl);
            HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
            //设置连接属性
            httpConn.setRequestProperty("Content-type","application/json");
            httpConn.setRequestProperty("Authorization","Bearer "+Token);
            // The cookie string is sent unchanged as the Cookie header; the rest of the request
            // matches GetJson.
            httpConn.setRequestProperty("Cookie",Cookie);
            //取得输入流，得到返回的Json字符串数据
            InputStream response = httpConn.getInputStream();
            result = new Scanner(response,"UTF-8").useDelimiter("\\A").next();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return result;
    }

    public static String toURLEncoded(String str){
        try {
            // URLEncoder output is plain ASCII (a space becomes "+", each UTF-8 byte of a
            // non-ASCII character becomes %XX), so converting it to bytes and back with the
            // default charset leaves it unchanged.
            return new String(URLEncoder.encode(str, "utf-8").getBytes());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // Cannot happen with "utf-8", which every JVM supports, but callers would get "".
            return "";
        }

    }

    // 获取当前时间
    public  String getDate(){
        // The pattern ends with a space, so the result does too; parsing it with "yyyy/MM/dd"
        // stops before that space.
        SimpleDateFormat simpleDateFormat= new SimpleDateFormat("yyyy/MM/dd ");
        java.util.Date date = new Date(System.currentTimeMillis());
        String DateStr = simpleDateFormat.format(date);
        return DateStr;
    }

    // 时间的加减
    public static String getDateStr(String dateStr, int day) {
        SimpleDateFormat dft = new SimpleDateFormat("yyyy/MM/dd");
        Date beginDate = null;
        try {
            // On a parse failure beginDate stays null and the getTime call below throws a
            // NullPointerException.
            beginDate = dft.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The day count is subtracted, so a positive day moves the date earlier and a negative one
        // later; 24l makes the product a long before it can overflow, e.g. day = 2 gives
        // 172,800,000 ms.
        Date endDate = new Date(beginDate.getTime() - day*24l*60l*60l*1000l);
        String time= new SimpleDateFormat("yyyy/MM/dd").format(endDate);
        return  time;
    }

    /**
     * 比较两个日期的大小
     *
     * @param str1 第一个日期
     * @param str2 第二个日期
     * @return 如果日期1大于日期2,则返回1;如果日期1小于或等于日期2,返回-1;如果转换中出现异常,返回0
     */
    public static int compare_date(String str1, String str2) {
        // SimpleDateFormat is lenient by default, so a month of 13 rolls into the next year
        // instead of failing.
        DateFormat df = new SimpleDateFormat("yyyy/MM/dd");
        try {
            Date dt1 = df.parse(str1);
            Date dt2 = df.parse(str2);
            // Both dates parse to midnight, so this compares whole days only.
            if (dt1.getTime() > dt2.getTime()) {
                return 1;
            } else if (dt1.getTime() <= dt2.getTime()) {
                return -1;
            } else {
                return 0;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        // Reached after a parse failure or a null argument.
        return 0;
    }

    // 计算origin比dest晚的天数
    private static int getDay(String origin, String dest)throws ParseException {
        // Both calendars use the default time zone, and compareTo compares their instants.
        Calendar head = new GregorianCalendar();
        Calendar tail = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
        java.util.Date startDate=format.parse(origin);
        java.util.Date endDate=format.parse(dest);
        head.setTime(startDate);
        tail.setTime(endDate);

        int day=0;
        // Steps tail forward a day at a time until it reaches head; if origin is not later than
        // dest the loop never runs and the result is 0, and the number of passes grows with the
        // gap.
        while (head.compareTo(tail) > 0)
        {
            tail.add(Calendar.DAY_OF_MONTH, 1);
            day++;
        }

        return day;
    }

    //判断是否数字
    public static boolean isNumeric(String str){
        // An empty string passes and returns true, and a null throws. Character.isDigit also
        // accepts non-ASCII digits, which Integer.parseInt can parse as well.
        for (int i = 0; i < str.length(); i++){
            if (!Character.isDigit(str.charAt(i))){
                return false;
            }
        }
        return true;
    }

    //整型转成16进制
    public static String toHexString(int x) {

        // Negative values come out in two's complement, e.g. -1 gives "ffffffff", and there are no
        // leading zeros.
        return Integer.toHexString(x);
    }

    // 字符串加密
    public static String Encodestr2(String str)
    {

        int shift;

        int length = str.length();
        int index = 0;

        String hex = "";
        String result = "";

        while(index < length)
        {
            // Each UTF-16 char becomes its hex code.
            char chr = str.substring(index,index+1).charAt(0);
            String separated = Integer.toHexString(chr);
            // Only one-digit codes are padded, so characters below 0x100 give exactly two digits
            // and higher ones give three or four.
            if(separated.length()<2)
            {
                separated = "0"+separated;
            }
            hex = hex+separated;
            ++index;

        }

        double random = Math.random();
        // 9*random is below 9 and dividing by Integer.MAX_VALUE makes it far below 1, so the cast
        // yields 0 for any value Math.random returns. The output therefore starts with "0", and
        // shift starts at 3.
        long seed = (long) (9*random/Integer.MAX_VALUE);
        result = result+seed;
        shift= (int) (seed+3);

        int hexLength = hex.length();
        int hexIndex = 0;
        while(hexIndex < hexLength)
        {
            String separated1 = hex.substring(hexIndex,hexIndex+1);
            int digit = 0;
            // Hex letters a to f fail isNumeric and are added as digit 0.
            if(isNumeric(separated1))
            {
                digit = Integer.parseInt(separated1);
            }
            int value = digit + shift;
            // Shift goes from 3 to 2 after the first digit. After the second digit it reaches 1
            // and is reset to 3, so digits alternate between +3 and +2.
            --shift;
            if(shift==1)
            {
                shift=((int) seed)+3;
            }
            // Wraps a sum above 15 back into one hex digit.
            if(value>15)
            {
                value -= 16;
            }
            // Example: "A" has code 0x41, giving digits 4 and 1, which become 4+3=7 and 1+2=3, so
            // the result is "073".
            result = result+toHexString(value);

            ++hexIndex;
        }

        return result;
    }

    // 监控日志
    public MonitorRecords SetMonitorRecords(String ELEMENT_CODE,String USER_ID,
                                            String USER_NAME, String account, String startDate,String endDate,int resultPage,
                                            int resultPerPage,String studiesStatus, String reportsStatus,String patientsID,
                                            String patientsName,String accessionNumber,String studiesModalities,String hospitalName,
                                            String HOSPITAL_CODE,String HOSPITAL_NAME){

        // Records a list query: the caller's values fill the top-level fields, and the query
        // filters go into the nested content.
        MonitorRecords monitorRecords = new MonitorRecords();
        monitorRecords.setAPP_NAME("微影医生");
        monitorRecords.setELEMENT_CODE(ELEMENT_CODE);
        //获取当前时间
        SimpleDateFormat simpleDateFormat= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        java.util.Date date = new Date(System.currentTimeMillis());
        String DateStr = simpleDateFormat.format(date);
        monitorRecords.setOPERATE_TIME(DateStr);
        monitorRecords.setPAGE_CODE("queryList");
        monitorRecords.setUSER_ID(USER_ID);
        monitorRecords.setUSER_NAME(USER_NAME);
        monitorRecords.setHOSPITAL_NAME(HOSPITAL_NAME);
        monitorRecords.setHOSPITAL_CODE(HOSPITAL_CODE);

        MonitorRecords.OPERATECONTENT operatecontent = new MonitorRecords.OPERATECONTENT();
        // The role is fixed at 1 for every record built here.
        operatecontent.setRole(1);
        operatecontent.setAccount(account);
        operatecontent.setStartDate(startDate);
        operatecontent.setEndDate(endDate);
        operatecontent.setPage(resultPage);
        operatecontent.setResultPerPage(resultPerPage);
        operatecontent.setStudiesStatus(studiesStatus);
        operatecontent.setReportsStatus(reportsStatus);
        operatecontent.setPatientsID(patientsID);
        operatecontent.setPatientsName(patientsName);
        operatecontent.setAccessionNumber(accessionNumber);
        operatecontent.setStudiesModalities(studiesModalities);
        operatecontent.setHospitalName(hospitalName);
        // The nested object is stored as a JSON string, so anything that serializes monitorRecords
        // later will carry it as quoted text rather than a nested object.
        monitorRecords.setOPERATE_CONTENT(new Gson().toJson(operatecontent));

        return monitorRecords;
    }

    // 监控日志（登录）
    public MonitorRecordsLogin SetMonitorRecordsLogin(String USER_ID,String USER_NAME, String OPERATE_CONTENT,
                                                      String HOSPITAL_CODE,String HOSPITAL_NAME){

        MonitorRecordsLogin monitorRecordsLogin = new MonitorRecordsLogin();
        monitorRecordsLogin.setAPP_NAME("微影医生");
        monitorRecordsLogin.setPAGE_CODE("queryList");
        monitorRecordsLogin.setELEMENT_CODE("医生登录");
        monitorRecordsLogin.setHOSPITAL_CODE(HOSPITAL_CODE);
        monitorRecordsLogin.setHOSPITAL_NAME(HOSPITAL_NAME);
        //获取当前时间
        SimpleDateFormat simpleDateFormat= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        java.util.Date date = new Date(System.currentTimeMillis());
        String DateStr = simpleDateFormat.format(date);
        monitorRecordsLogin.setOPERATE_TIME(DateStr);
        // This later call overwrites the "queryList" set above, so login records carry "login".
        monitorRecordsLogin.setPAGE_CODE("login");
        monitorRecordsLogin.setUSER_ID(USER_ID);
        monitorRecordsLogin.setUSER_NAME(USER_NAME);
        monitorRecordsLogin.setOPERATE_CONTENT(OPERATE_CONTENT);

        return monitorRecordsLogin;
    }

    // 监控日志（报告）
    public MonitorRecordsReport SetMonitorRecordsReport(String USER_ID,String USER_NAME, String OPERATE_CONTENT,
                                                        String Patient_ID,String Patient_NAME,String ACCESSION_NUMBER,
                                                        String HOSPITAL_CODE,String HOSPITAL_NAME ){

        // Same shape as the login record, with patient identifiers added and the page code fixed
        // to "queryReport".
        MonitorRecordsReport monitorRecordsReport = new MonitorRecordsReport();
        monitorRecordsReport.setAPP_NAME("微影医生");
        monitorRecordsReport.setELEMENT_CODE("检查报告");
        monitorRecordsReport.setPatient_ID(Patient_ID);
        monitorRecordsReport.setPatient_NAME(Patient_NAME);
        monitorRecordsReport.setACCESSION_NUMBER(ACCESSION_NUMBER);
        monitorRecordsReport.setHOSPITAL_CODE(HOSPITAL_CODE);
        monitorRecordsReport.setHOSPITAL_NAME(HOSPITAL_NAME);
        //获取当前时间
        SimpleDateFormat simpleDateFormat= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        java.util.Date date = new Date(System.currentTimeMillis());
        String DateStr = simpleDateFormat.format(date);
        monitorRecordsReport.setOPERATE_TIME(DateStr);
        monitorRecordsReport.setPAGE_CODE("queryReport");
        monitorRecordsReport.setUSER_ID(USER_ID);
        monitorRecordsReport.setUSER_NAME(USER_NAME);
        monitorRecordsReport.setOPERATE_CONTENT(OPERATE_CONTENT);

        return monitorRecordsReport;
    }

    // 监控日志（影像）
    public MonitorRecordsReport SetMonitorRecordsImage(String USER_ID,String USER_NAME, String OPERATE_CONTENT,
                                                        String Patient_ID,String Patient_NAME,String ACCESSION_NUMBER)
    {

        // Reuses the report record type, but leaves hospital code and name unset.
        MonitorRecordsReport monitorRecordsReport = new MonitorRecordsReport();
        monitorRecordsReport.setAPP_NAME("微影医生");
        monitorRecordsReport.setELEMENT_CODE("影像浏览");
        monitorRecordsReport.setPatient_ID(Patient_ID);
        monitorRecordsReport.setPatient_NAME(Patient_NAME);
        monitorRecordsReport.setACCESSION_NUMBER(ACCESSION_NUMBER);
        //获取当前时间
        SimpleDateFormat simpleDateFormat= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        java.util.Date date = new Date(System.currentTimeMillis());
        String DateStr = simpleDateFormat.format(date);
        monitorRecordsReport.setOPERATE_TIME(DateStr);
        monitorRecordsReport.setPAGE_CODE("queryImg");
        monitorRecordsReport.setUSER_ID(USER_ID);
        monitorRecordsReport.setUSER_NAME(USER_NAME);
        monitorRecordsReport.setOPERATE_CONTENT(OPERATE_CONTENT);

        return monitorRecordsReport;
    }

    //验证密码复杂度
    public boolean VerifyPasswordComplexity(String password)
    {
        //密码长度限制
        if(password.length()<8)
        {
            return false;
        }

        // Reached only for passwords of at least 8 chars; a null password throws on the length
        // check above.
        int kinds = 0;
        int number = 0;
        int upper = 0;
        int lower = 0;
        int symbol = 0 ;
        for (int i=0;i<password.length();i++)
        {
            char pwd = password.charAt(i);
            // Allows only printable ASCII from '!' (33) to '~' (126), so spaces, control
            // characters and any non-ASCII character fail at once.
            if (pwd<33 || pwd >126)
            {
                return false;
            }
            if(pwd>=48 && pwd<=57)
            {
                number++;
            }
            else if(pwd>=65 && pwd <=90)
            {
                upper++;
            }
            else if (pwd>=97 && pwd<=122)
            {
                lower++;
            }
            else
            {
                // Any other allowed character, i.e. ASCII punctuation, counts as a symbol.
                symbol++;
            }
        }

        if(number>0)
        {
            kinds++;
        }

        if (upper>0)
        {
            kinds++;
        }

        if (lower>0)
        {
            kinds++;
        }

        if (symbol>0)
        {
            kinds++;
        }

        // At least three of the four classes are needed: "abcdEF12" has lower, upper and digit and
        // passes, while "abcdefgh1" has only two and fails.
        if (kinds<3)
        {
            return false;
        }
        return true;
    }
}

package com.dalvovik.eradmicroimage.modle;

/**
 * One operation record of a sign-in, posted to OperationRecords: the keys of MonitorRecords.
 */
public class MonitorRecordsLogin extends MonitorRecords {
}

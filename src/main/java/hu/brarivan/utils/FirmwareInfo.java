/*
 * Collects firmware details reported by the device and publishes page data into the static
 * IniFile.pages map shared with other code. The constructor seeds virtual page 31 there, and
 * addPage stores trimmed copies of received ECU pages under mapped keys, so each new instance or
 * repeated page replaces the earlier entry. The text setters each drop a fixed number of trailing
 * elements and turn the remaining low bytes into characters, while setPagesInfo fills pagesSize
 * for getPageSize to read by table index.
 */
package hu.brarivan.utils;

import android.util.Log;

import hu.brarivan.display.IniFile;
import hu.brarivan.display.protocols.triggerframe.TriggerFrameResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class FirmwareInfo {

  private final static String TAG = "FirmwareInfo";

  private ArrayList<TriggerFrameResponse> mHeaderAndPages = new ArrayList<TriggerFrameResponse>();
  /**
   * Translates the page header that arrives with a payload into the key used in IniFile.pages;
   * headers not listed here are ignored by addPage.
   */
  private HashMap<Integer, Integer> mECUPageIdToVTPageId = new HashMap<Integer, Integer>();

  public static final int EEPROM_PAGE_ID  = 30;
  public static final int VIRTUAL_PAGE_ID = 31;

  private String compTime; // время и дата компиляции прошивки.
  private String serialNumber; // серийный номер устройства
  private String firmwareVersionAndOption; // версия прошивки и опций текстом.
  private String fwVersion;
  private String signature;
  private String mtCodeVersion;
  private ArrayList<Integer> veTable = new ArrayList<Integer>(); // Значения ячеек таблицы VE.
  public ArrayList<Integer> pagesSize = new ArrayList<Integer>();

  public FirmwareInfo(){
    mECUPageIdToVTPageId.put(0, 5);
    mECUPageIdToVTPageId.put(3, 9);
    mECUPageIdToVTPageId.put(7, 16);
    mECUPageIdToVTPageId.put(30, EEPROM_PAGE_ID);

    // A 256-element page is zero-filled and then given four constant runs: indices 19–35 get
    // 0..16, 36–99 get 0..63, 100–163 get the 64-value table below, and 164–168 get 8, 10, 12, 14,
    // 16.
    ArrayList<Integer> virtualPage = new ArrayList<Integer>();
    for(int i = 0; i < 256; i++) virtualPage.add(0);

    int[] fillArr = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16};
    for(int i = 0; i < fillArr.length; i++) virtualPage.set(i + 19, fillArr[i]);

    fillArr = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17,
      18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32,
      33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47,
      48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 58, 59, 60, 61, 62, 63};

    for(int i = 0; i < fillArr.length; i++) virtualPage.set(i + 36, fillArr[i]);
    fillArr = new int[] {0, 78, 102, 118, 131, 141, 150, 158, 165,
      171, 177, 182, 187, 191, 195, 199, 203, 206, 209,
      212, 215, 218, 220, 222, 225, 227, 229, 230, 232,
      234, 235, 237, 238, 240, 241, 242, 243, 244, 245,
      246, 247, 248, 249, 249, 250, 251, 251, 252, 252,
      253, 253, 253, 254, 254, 254, 255, 255, 255, 255,
      255, 255, 255, 255, 255};
    for(int i = 0; i < fillArr.length; i++) virtualPage.set(i + 100, fillArr[i]);

    fillArr = new int[]{8, 10, 12, 14, 16};
    for(int i = 0; i < fillArr.length; i++) virtualPage.set(i + 164, fillArr[i]);

    // Stored under key 31 in the static map, so it replaces any page 31 put there before.
    IniFile.pages.put(VIRTUAL_PAGE_ID, virtualPage);
  }

  public void addHeaderAndPages(TriggerFrameResponse response) {
    mHeaderAndPages.add(response);
  }

  /**
   * Stores a copy of pageData without its last three elements; for example, a 10-element payload
   * with header 3 becomes a 7-element list under key 9. A header of -1, or one with no mapping,
   * stores nothing.
   */
  public void addPage(ArrayList<Integer> pageData, int pagePayloadHeader) {
    if (pagePayloadHeader == -1) {
      return;
    }

    Integer vtPageId = mECUPageIdToVTPageId.get(pagePayloadHeader);
    if (vtPageId != null) {
      Log.i(TAG, String.format(Locale.US, "vtPageId = %d, pageData.size() = %d", vtPageId, pageData.size()));
      ArrayList<Integer> pageCopy = new ArrayList<Integer>();
      for(int i = 0; i < pageData.size() - 3; i++) pageCopy.add(pageData.get(i));
      IniFile.pages.put(vtPageId, pageCopy);
    }
  }

  public ArrayList<TriggerFrameResponse> getHeaderAndPages() {
    return mHeaderAndPages;
  }

  public String getCompTime() {
    return compTime;
  }

  /**
   * Input with fewer than two elements leaves compTime as the empty string; otherwise the last two
   * elements are dropped and each remaining value's low byte becomes one character.
   */
  public void setCompTime(ArrayList<Integer> array) {
    this.compTime = "";
    if (array.size() < 2) {
      return;
    }

    StringBuilder sb = new StringBuilder();
    for(int i = 0; i < array.size() - 2; i++) {
      byte b = (byte) (array.get(i).byteValue() & 0xFF);
      sb.append(String.format(Locale.US, "%c", b));
    }
    this.compTime = sb.toString();
  }

  public String getSerialNumber() {
    return serialNumber;
  }

  /**
   * Same decoding as setCompTime, with the final two elements left out.
   */
  public void setSerialNumber(ArrayList<Integer> array) {
    this.serialNumber = "";
    if (array.size() < 2) {
      return;
    }

    StringBuilder sb = new StringBuilder();
    for(int i = 0; i < array.size() - 2; i++) {
      byte b = (byte) (array.get(i).byteValue() & 0xFF);
      sb.append(String.format(Locale.US, "%c", b));
    }
    this.serialNumber = sb.toString();
  }

  public String getFirmwareVersionAndOption() {
    return firmwareVersionAndOption;
  }

  public void setFirmwareVersionAndOption(String firmwareVersionAndOption) {
    this.firmwareVersionAndOption = firmwareVersionAndOption;
  }

  /**
   * Drops the last four elements and decodes the rest as characters; if a comma appears before the
   * final character, only the trimmed text after the first comma is kept, e.g. "xyz, 1.2" becomes
   * "1.2".
   */
  public void setFirmwareVersion(ArrayList<Integer> array) {
    this.fwVersion = "";
    if (array.size() < 4) {
      return;
    }

    StringBuilder sb = new StringBuilder();
    for(int i = 0; i < array.size() - 4; i++) {
      byte b = (byte) (array.get(i).byteValue() & 0xFF);
      sb.append(String.format(Locale.US, "%c", b));
    }
    this.fwVersion = sb.toString();

    int index = this.fwVersion.indexOf(',');
    if(index > -1 && index < this.fwVersion.length() - 1) {
      this.fwVersion = this.fwVersion.substring(index + 1);
      this.fwVersion = this.fwVersion.trim();
    }
  }

  public String getFirmwareVersion() {
    return fwVersion;
  }

  public String getMtCodeVersion() {
    return mtCodeVersion;
  }

  public void setMtCodeVersion(String mtCodeVersion) {
    this.mtCodeVersion = mtCodeVersion;
  }

  public void setMTCodeVersion(ArrayList<Integer> array) {

  }

  public void setSignature(ArrayList<Integer> array) {
    this.signature = "";
    if (array.size() < 2) {
      return;
    }

    StringBuilder sb = new StringBuilder();
    for(int i = 0; i < array.size() - 2; i++) {
      byte b = (byte) (array.get(i).byteValue() & 0xFF);
      sb.append(String.format(Locale.US, "%c", b));
    }
    this.signature = sb.toString();
  }

  public String getSignature() {
    return signature;
  }

  /**
   * Accepts input only when its size minus one divides by three, and reads only the third block:
   * 10 elements give 3 pages whose sizes come from indices 6, 7 and 8. On rejection pagesSize
   * stays empty because it was cleared first.
   */
  public void setPagesInfo(ArrayList<Integer> arr){
    pagesSize.clear();
    Log.i(TAG, "setPagesInfo: " + arr.size());
    int succPagesCount = (arr.size() - 1) / 3;
    if((arr.size() - 1) % 3 != 0) {
      Log.i(TAG, "setPagesInfo: bad page size!!!!!");
      return;
    }
    for(int i = 0; i < succPagesCount; i++) {
      Integer next = arr.get(succPagesCount * 2 + i);
      pagesSize.add(next);
      Log.i(TAG, "setPagesInfo: " + String.format(Locale.US, "%d = %d", i, next.intValue()));
    }
  }

  public int getPageSize(int table_num) {
    if(table_num >= pagesSize.size()) {
      return -1;
    }
    return pagesSize.get(table_num);
  }

  /**
   * Appends rather than replaces, so repeated calls grow veTable; the last three input elements
   * are never copied.
   */
  public void setVeTable(ArrayList<Integer> array) {
    if(array.size() < 3) {
      return;
    }
    for (int i = 0; i < array.size() - 3; i++) {
      this.veTable.add(new Integer(array.get(i)));
    }
  }

  public ArrayList<Integer> getVeTable() {
    return veTable;
  }

}

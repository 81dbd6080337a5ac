/*
 * Edits a timer event that jumps to a label on chosen weekdays at a set time within a date range,
 * stored as two 8-byte records. The constructor decodes the main record (timer, weekday mask, BCD
 * time, since year and month), and bytesSetterExtension then decodes the extension record (since
 * day, until date, jump offset) on top of it. The jump target is first kept as a raw offset and
 * turned into a label by updateJumps; labels learn which actions point at them through
 * addPointerAction and removePointerAction.
 */
package com.synedex.ledsequ;

import com.synedex.utils.FCOCUtils;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;

class FCOCSequActionRTCEvent extends FCOCSequActionPan implements ItemListener{
  private final JComboBox<String> m_TimerChoice = new JComboBox<String>();
  private final JComboBox<FCOCSequActionPan> m_JumpLabel = new JComboBox<FCOCSequActionPan>();
  /**
   * Distance from this action's index to its jump label as read from the extension record; it
   * stays null until bytesSetterExtension runs, and updateJumps then skips the lookup.
   */
  protected Integer m_JumpOffset;
  private final JSpinner m_Time = new JSpinner(new SpinnerDateModel(new Date(), null, null,  Calendar.SECOND));
  private final JSpinner m_SinceDate = new JSpinner(new SpinnerDateModel(new Date(), null, null,  Calendar.DAY_OF_MONTH));
  private final JCheckBox m_UntilCB = new JCheckBox("Until (d:m:y):", true);
  private final JSpinner m_UntilDate = new JSpinner(new SpinnerDateModel(new Date(), null, null,  Calendar.DAY_OF_MONTH));	
  private final JCheckBox m_MoCB = new JCheckBox ("Monday", false);
  private final JCheckBox m_TuCB = new JCheckBox ("Tuesday", false);
  private final JCheckBox m_WeCB = new JCheckBox ("Wednesday", false);
  private final JCheckBox m_ThCB = new JCheckBox ("Thirsday", false);
  private final JCheckBox m_FrCB = new JCheckBox ("Friday", false);
  private final JCheckBox m_SaCB = new JCheckBox ("Saturday", false);
  private final JCheckBox m_SuCB = new JCheckBox ("Sunday", false);

  FCOCSequActionRTCEvent(Byte[] aActionSequObject) {
    add(new JLabel("Timer number:"),0,0);
    add(m_TimerChoice,1,0);
    // Timers 1 to 25 fill indices 0 to 24, and the stored timer byte is the index, so timer 1 is
    // written as 0.
    for(int a=1;a<26;a++)
    { m_TimerChoice.addItem(""+a);} m_TimerChoice.updateUI();
    add(new JLabel("Jump to:"),0,1);
    add(m_JumpLabel,1,1);
    add(new JLabel("When it is (h:m:s):"),0,2);
    add(m_Time,1,2);
    m_Time.setEditor(new JSpinner.DateEditor(m_Time, "HH:mm:ss"));
    add(new JLabel("Since (d.m.y)"),0,3);
    add(m_SinceDate,1,3);
    m_SinceDate.setEditor(new JSpinner.DateEditor(m_SinceDate, "dd.MM.yy"));
    add(m_UntilCB,0,4);
    m_UntilCB.addItemListener(this);
    add(m_UntilDate,1,4);
    m_UntilDate.setEditor(new JSpinner.DateEditor(m_UntilDate, "dd.MM.yy"));
    add(new JLabel("On:"),0,5);
    add(m_MoCB,1,5);
    add(m_TuCB,1,6);
    add(m_WeCB,1,7);
    add(m_ThCB,1,8);
    add(m_FrCB,1,9);
    add(m_SaCB,1,10);
    add(m_SuCB,1,11);

    //Sets by default
    m_TimerChoice.setSelectedIndex(aActionSequObject[1]);
    // Byte 2 is a weekday mask, bit 0 Monday through bit 6 Sunday; e.g. 0x05 ticks Monday and
    // Wednesday.
    if((aActionSequObject[2] & 0x01) == 1) {m_MoCB.setSelected(true);}
    if((aActionSequObject[2] & 0x02) ==2) {m_TuCB.setSelected(true);}
    if((aActionSequObject[2] & 0x04) ==4) {m_WeCB.setSelected(true);}
    if((aActionSequObject[2] & 0x08) ==8) {m_ThCB.setSelected(true);}
    if((aActionSequObject[2] & 0x10) ==16) {m_FrCB.setSelected(true);}
    if((aActionSequObject[2] & 0x20) ==32) {m_SaCB.setSelected(true);}
    if((aActionSequObject[2] & 0x40) ==64) {m_SuCB.setSelected(true);}	
    //Normal date and time
    if(aActionSequObject[7] != 0){
      GregorianCalendar SinceDate = new GregorianCalendar(2000+FCOCUtils.bcd2Int(aActionSequObject[6]),FCOCUtils.bcd2Int(aActionSequObject[7])-1,1);
      m_SinceDate.setValue(SinceDate.getTime());
      GregorianCalendar Time = new GregorianCalendar(2000,0,1,FCOCUtils.bcd2Int(aActionSequObject[3]),FCOCUtils.bcd2Int(aActionSequObject[4]),FCOCUtils.bcd2Int(aActionSequObject[5]));
      m_Time.setValue(Time.getTime());    	
    } 
  }

  public boolean bytesSetterExtension(Byte[] aActionSequObject){
    // Unticking fires itemStateChanged, which disables the until spinner; it is ticked again below
    // only when a real until date is stored.
    m_UntilCB.setSelected(false);//Basic default value for non existing date
    if(aActionSequObject[3] != 0){
      Date SinceDateD = (Date)m_SinceDate.getValue(); 
      GregorianCalendar SinceDate = new GregorianCalendar();
      SinceDate.setTime(SinceDateD);
      // Keeps the year and month set by the constructor and replaces only the day, so the since
      // date is complete only after both records are read.
      SinceDate.set(Calendar.DAY_OF_MONTH,FCOCUtils.bcd2Int(aActionSequObject[1]));
      m_SinceDate.setValue(SinceDate.getTime());

      GregorianCalendar UntilDate = new GregorianCalendar(2000+FCOCUtils.bcd2Int(aActionSequObject[2]),FCOCUtils.bcd2Int(aActionSequObject[3])-1,
          FCOCUtils.bcd2Int(aActionSequObject[4]));
      m_UntilDate.setValue(UntilDate.getTime());
      // Year 2099 is the value bytesGetterExtension writes when no until date is chosen, so it
      // leaves the box unticked and the range reads as forever.
      if(UntilDate.get(Calendar.YEAR)!=2099) {m_UntilCB.setSelected(true);} 	
    }
    // Bytes 5 to 7 hold the signed jump offset in little-endian order.
    m_JumpOffset = (FCOCUtils.byteArrayLEToInt(aActionSequObject, 5, 3));
    return true;
  }

  public void itemStateChanged(ItemEvent e){
    if(m_UntilCB.getModel().isSelected()) {m_UntilDate.setEnabled(true);}
    else {m_UntilDate.setEnabled(false);}
  }

  public void updateJumps(){ 
    // With no decoded offset the combo is only refilled with the current labels.
    if (m_JumpOffset == null){ updateJumps(null); return;}
    int nJumpOffset = m_JumpOffset;
    FCOCSequActionLabel JumpToLabel = null;
    try {
      // The target is the list entry offset positions from this action, e.g. index 10 with offset
      // -3 gives entry 7, which must be a label. If the index is out of range, JumpToLabel stays
      // null and the combo is refilled with no chosen label.
      JumpToLabel = (FCOCSequActionLabel)m_SequenceList.getModel().getElementAt(this.getIndex()+nJumpOffset);
      JumpToLabel.addPointerAction(this);
    }catch(ArrayIndexOutOfBoundsException e){}
    updateJumps(JumpToLabel);  	
  }

  public void updateJumps(FCOCSequActionLabel SelectedLabel){
    Vector<FCOCSequActionLabel> LabelsList = getLabelsList();
    // Rebuilt from scratch so label changes elsewhere in the sequence show up; with the default
    // combo model the first label added becomes selected when none is passed.
    m_JumpLabel.removeAllItems();
    for (FCOCSequActionLabel Label : LabelsList) 
    {
      m_JumpLabel.addItem(Label);
    }
    if(SelectedLabel!=null) {m_JumpLabel.getModel().setSelectedItem(SelectedLabel);}
    m_JumpLabel.updateUI();
  }

  @Override
  public boolean hasJumps() { return true;}

  @Override
  public void modifyJumps(FCOCSequActionPan OldAction, FCOCSequActionPan NewAction) {
    // The selection is saved first because removing the selected item makes the combo pick another
    // one.
    FCOCSequActionPan OldJumpLabel = (FCOCSequActionPan) m_JumpLabel.getSelectedItem();        	
    m_JumpLabel.removeItem((Object)OldAction);
    // The replacement is appended at the end and reselected only if the replaced label was the
    // jump target.
    m_JumpLabel.addItem(NewAction);
    if(OldJumpLabel == OldAction){m_JumpLabel.getModel().setSelectedItem(NewAction);}
  }
  public FCOCSequActionPan clone(boolean isNewInstance){  	
    FCOCSequActionRTCEvent NewAct  =(FCOCSequActionRTCEvent) super.clone(isNewInstance);
    NewAct.updateJumps((FCOCSequActionLabel) m_JumpLabel.getSelectedItem());
    return NewAct;
  }
  @Override
  public boolean isDeleteAllowed(boolean isDeleteAsked) {

    //----- Remove Labels pointers logic ----------------
    //Normal Delete pointer of an action to a selected label
    if(isDeleteAsked){
      ((FCOCSequActionLabel) m_JumpLabel.getSelectedItem()).removePointerAction(this);              	
    }
    return true;
    //--------- End of Labels pointers logic ------------
  }
  @Override
  public void forceAddPointer(){
    try{
      // Any failure, such as no label being selected, is ignored and no pointer is added.
      FCOCSequActionLabel JumpToLabel = (FCOCSequActionLabel) m_JumpLabel.getModel().getSelectedItem();
      JumpToLabel.addPointerAction(this);
    }catch(Exception e){}
  }    
  @Override
  public Byte[] bytesGetter() {
    // Main record: code 12, timer index, weekday mask, BCD hour, minute and second, then BCD year
    // since 2000 and month 1 to 12.
    Byte[] aActionSequObject ={(byte)12//<<ACTION_RTC_EVENT
        ,(byte)m_TimerChoice.getSelectedIndex()
        ,(byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF};
    byte chActiveDays = 0x00;
    // Bits are summed in the order the constructor tests them; e.g. Monday and Friday give 1+16 =
    // 17.
    if (m_MoCB.isSelected()) chActiveDays++;
    if (m_TuCB.isSelected()) chActiveDays+=2;
    if (m_WeCB.isSelected()) chActiveDays+=4;
    if (m_ThCB.isSelected()) chActiveDays+=8;
    if (m_FrCB.isSelected()) chActiveDays+=16;
    if (m_SaCB.isSelected()) chActiveDays+=32;
    if (m_SuCB.isSelected()) chActiveDays+=64;
    aActionSequObject[2] = chActiveDays;
    GregorianCalendar SinceDate = new GregorianCalendar();
    SinceDate.setTime((Date) m_SinceDate.getValue());
    GregorianCalendar Time = new GregorianCalendar();
    Time.setTime((Date) m_Time.getValue());
    aActionSequObject[3] = FCOCUtils.int2Bcd(Time.get(Calendar.HOUR_OF_DAY));
    aActionSequObject[4] = FCOCUtils.int2Bcd(Time.get(Calendar.MINUTE)); 
    aActionSequObject[5] = FCOCUtils.int2Bcd(Time.get(Calendar.SECOND)); 
    aActionSequObject[6] = FCOCUtils.int2Bcd(SinceDate.get(Calendar.YEAR)-2000); 
    aActionSequObject[7] = FCOCUtils.int2Bcd(SinceDate.get(Calendar.MONTH)+1); 
    return aActionSequObject;
  }
  @Override
  public Byte[] bytesGetterExtension()
  {
    // Extension record: code 0xFD, BCD since day, BCD until year since 2000, month and day, then a
    // 3-byte little-endian jump offset.
    Byte[] aActionSequObject = {(byte)0xFD//<<ACTION_RTC_EVENT_EXTENSION
        ,(byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF};
    GregorianCalendar SinceDate = new GregorianCalendar();
    SinceDate.setTime((Date) m_SinceDate.getValue());
    aActionSequObject[1] = FCOCUtils.int2Bcd(SinceDate.get(Calendar.DAY_OF_MONTH));
    GregorianCalendar UntilDate = new GregorianCalendar();
    // With the box unticked the until date becomes 31 December 2099, which bytesSetterExtension
    // reads back as no limit.
    if (m_UntilCB.isSelected()){
      UntilDate.setTime((Date) m_UntilDate.getValue());
    }else{ UntilDate.set(2099, 11, 31);}
    aActionSequObject[2] = FCOCUtils.int2Bcd(UntilDate.get(Calendar.YEAR)-2000);
    aActionSequObject[3] = FCOCUtils.int2Bcd(UntilDate.get(Calendar.MONTH)+1);
    aActionSequObject[4] = FCOCUtils.int2Bcd(UntilDate.get(Calendar.DAY_OF_MONTH));
    int nJumpOffset=0;
    // The offset is the label's index minus this action's, e.g. label at 4 and action at 9 give
    // -5; with no label selected it stays 0 and an error is printed.
    try{	nJumpOffset = ((FCOCSequActionPan)(m_JumpLabel.getSelectedItem())).getIndex() - this.getIndex();}catch(NullPointerException e){System.err.println("Error in RTCEvent action at line "+getIndex()+" : nJumpOffset calculation failed.");}
    FCOCUtils.intToByteArrayLE(nJumpOffset, aActionSequObject, 5, 3);
    return aActionSequObject;
  }
  @Override
  public String toString() {
    String szString = getSzIndex()+"Timer ";
    // Seven weekday characters follow, Monday to Sunday, with a dash for each unticked day, e.g.
    // M-W---S.
    szString = szString + m_TimerChoice.getSelectedItem() + " @ "
    		+DateFormat.getTimeInstance().format((java.util.Date)m_Time.getValue())+" on ";
    if(m_MoCB.isSelected()) {szString = szString+"M";}
    else {szString = szString+"-";}
    if(m_TuCB.isSelected()) {szString = szString+"T";}
    else {szString = szString+"-";}
    if(m_WeCB.isSelected()) {szString = szString+"W";}
    else {szString = szString+"-";}
    if(m_ThCB.isSelected()) {szString = szString+"T";}
    else {szString = szString+"-";}
    if(m_FrCB.isSelected()) {szString = szString+"F";}
    else {szString = szString+"-";}
    if(m_SaCB.isSelected()) {szString = szString+"S";}
    else {szString = szString+"-";}
    if(m_SuCB.isSelected()) {szString = szString+"S";}
    else {szString = szString+"-";}
    szString = szString + " -> ";
    // Shows the label name once labels are loaded, otherwise the raw offset if one was decoded.
    if(m_JumpLabel.getModel().getSize()>0) {
      szString = szString+((FCOCSequActionLabel)m_JumpLabel.getSelectedItem()).getLabelName();
    } else if(m_JumpOffset != null) {
       	szString = szString + ((int) m_JumpOffset);
    }
    return szString;
  }

  @Override
  public String toStringExtension(){
    // Both dates use the locale's short format; an unticked until box prints forever.
    String szString = "since "+DateFormat.getDateInstance(DateFormat.SHORT).format((java.util.Date)m_SinceDate.getValue());
    if (m_UntilCB.isSelected()){
      szString = szString+" until "+DateFormat.getDateInstance(DateFormat.SHORT).format((java.util.Date)m_UntilDate.getValue());
    }else{szString = szString+" forever";}

    return szString;
  }
}

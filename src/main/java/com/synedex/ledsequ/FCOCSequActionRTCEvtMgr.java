/*
 * Edits a manager record that sets each of 25 timers to resume or suspend. The constructor builds
 * one resume/suspend radio pair per timer and decodes the record into them, while bytesGetter
 * packs the choices back.
 */
package com.synedex.ledsequ;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;

class FCOCSequActionRTCEvtMgr extends FCOCSequActionPan
{
  /**
   * One group per timer, so its two buttons exclude each other.
   */
  final private ButtonGroup[] m_aCBG = new ButtonGroup[25];
  final private JRadioButton[] m_aResumeCB = new JRadioButton[25];
  final private JRadioButton[] m_aSuspendCB = new JRadioButton[25];

  FCOCSequActionRTCEvtMgr(Byte[] aActionSequObject)
  {
    add (new JLabel("Timer"),0,0);
    add (new JLabel("Resume"),0,1);
    add (new JLabel("Suspend"),0,2);
    add (new JSeparator(),0,3,6,1);
    add (new JLabel("Timer"),0,4);
    add (new JLabel("Resume"),0,5);
    add (new JLabel("Suspend"),0,6);
    add (new JSeparator(),0,7,6,1);
    add (new JLabel("Timer"),0,8);
    add (new JLabel("Resume"),0,9);
    add (new JLabel("Suspend"),0,10);
    add (new JSeparator(),0,11,6,1);
    add (new JLabel("Timer"),0,12);
    add (new JLabel("Resume"),0,13);
    add (new JLabel("Suspend"),0,14);
    add (new JSeparator(),0,15,6,1);
    add (new JLabel("Timer"),0,16);
    add (new JLabel("Resume"),0,17);
    add (new JLabel("Suspend"),0,18);

    for(int a=0;a<25;a++){
      m_aCBG[a] = new ButtonGroup();
      m_aResumeCB[a] = new JRadioButton("",true);
      m_aSuspendCB[a] = new JRadioButton("",false);
      m_aCBG[a].add(m_aResumeCB[a]);
      m_aCBG[a].add(m_aSuspendCB[a]);
      // Timer index a goes to column a%5+1 and rows (a/5)*4 to (a/5)*4+2, e.g. index 7 to column
      // 3, rows 4 to 6, beside the row captions.
      add(new JLabel(a+1+"", JLabel.CENTER), a%5+1,(a/5)*4+0,1,1,10,10,0,10);
      add(m_aResumeCB[a], a%5+1,(a/5)*4+1,1,1,10,10,0,10);
      add(m_aSuspendCB[a], a%5+1,(a/5)*4+2,1,1,10,10,0,10);
    }

    //Sets by default
    for(int b=0;b<4;b++){
      for(int a=0;a<8;a++){
        if(b*8+a>=25) break;
        // Timer index k is bit k%8 of byte 5-k/8, e.g. timer 1 is bit 0 of byte 5 and timer 25 bit
        // 0 of byte 2; a set bit means resume.
        if(((aActionSequObject[5-b] >> a )& 1) == 1) {m_aResumeCB[b*8+a].setSelected(true);}
        else {m_aSuspendCB[b*8+a].setSelected(true);}
      }
    }
   }

  @Override
  public Byte[] bytesGetter()
  {
    Byte[] aActionSequObject = {(byte)13//<<ACTION_RTC_EVENT_MANAGER
        ,(byte)0xFF, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0};
    for(int b=0;b<4;b++){
      for(int a=0;a<8;a++){
        if(b*8+a>=25) break;
        // Bytes 2 to 5 start at 0, so only resumed timers set bits, with the constructor's
        // mapping.
        if(m_aResumeCB[b*8+a].isSelected()) {aActionSequObject[5-b] = (byte)(aActionSequObject[5-b] | (1<<a));}
      }
    }
    return aActionSequObject;
  }
  @Override
  public String toString() {
    String szString = getSzIndex()+"Timers manager ";
    for(int a=0;a<25;a++){
      if(m_aResumeCB[a].isSelected()) {szString = szString+"R"; }
      else {szString = szString+"s";}
      // A space after every fifth flag groups them like the grid rows.
      if((a+1)%5 == 0) {szString = szString+" "; }
    } 
    return szString; 	
  }
}

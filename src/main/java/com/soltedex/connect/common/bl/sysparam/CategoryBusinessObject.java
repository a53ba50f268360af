/*
 * Holds a category type code and turns it into a display name. The three usage list fields are
 * never assigned in this class, so the frequency lookup hands back whatever frequentlyUsed holds,
 * which is null here.
 */
package com.soltedex.connect.common.bl.sysparam;

import com.soltedex.connect.common.bl.BaseBusinessObject;

public class CategoryBusinessObject extends BaseBusinessObject {

  /**
   * Set only by the constructor. Codes 1 to 10 and 99 have names in getName; every other code
   * falls through to the default.
   */
  private int categoryType;

  private SysParamList frequentlyUsed;
  private SysParamList rarelyUsed;
  private SysParamList neverUsed;

  // Should only be called by the CategoryList class.
  CategoryBusinessObject(int tp) {
    categoryType = tp;
  }

  // Always hands back the frequently used list, whatever code is passed in.
  public SysParamList getSysParamListByUsageFrequencyCode(int usageFreqType) {
		return frequentlyUsed;
  }


  // Display name for the category type code.
  public String getName() {
    // For example, type 4 gives "Mail Receiving", while 0 or 11 gives "Unknown Category". The case
    // order does not matter because each case returns at once.
    switch(categoryType) {
      case 1:
        return "Internationalization";       

      case 2:
        return "Content";                              
  
      case 3:
        return "Network";                              
        
      case 4:            
        return "Mail Receiving";             
        
      case 5:              
        return "Mail Sending";               
          
      case 6:                  
        return "Database";                   
          
      case 7:              
        return "Notification";               
          
      case 8:              
        return "Smpp Sending";               
          
      case 9:            
        return "Smpp Receiving";             
        
      case 99:            
        return "Install";            
        
      case 10:            
        return "Connectweb";    
     
      default:
        return "Unknown Category";    
    }
  }


	/**
	 * Package-private; CategoryList compares this code with the requested type when it searches
	 * its elements.
	 */
	int getType() {
		return categoryType;
	}

}

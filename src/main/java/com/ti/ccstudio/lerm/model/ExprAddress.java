package com.ti.ccstudio.lerm.model;

import com.ti.debug.engine.IDspValue;

import org.eclipse.cdt.core.IAddress;
import org.eclipse.cdt.dsf.debug.service.IExpressions;
import org.eclipse.cdt.utils.Addr32;
import org.eclipse.cdt.utils.Addr64;

/**
 * Expression location holding an address, its size, a location string
 * and an optional page.
 */
class ExprAddress implements IExpressions.IExpressionDMLocation {

	private IAddress  address;
	private final String location;
	private final Integer page;
	private int size;


	/**
	 * Constructor
	 *
	 * @param dspValue
	 *            value holding the address, may be null
	 * @param pageNo
	 *            page of the address
	 * @param loc
	 *            string representation of the location
	 */
    public ExprAddress(IDspValue dspValue, Integer pageNo, String loc) { 
        // Page and location are kept as given, even when the address is taken from the value.
        page = pageNo;
        location = loc;
    	
        // A value takes priority over the location string. If both are null, address stays null
        // and size stays 0.
        if (dspValue!=null) {
            String buffer = dspValue.toStringCStyleHex();
            // Rounds bits up to whole bytes, e.g. 12 bits gives (12 + 7) >> 3 = 2 bytes.
            size = (dspValue.bitSizeOf() + 7) >> 3;

	        // Up to 4 bytes uses a 32-bit address, anything larger a 64-bit one.
	        if (size<=4)
				address = new Addr32(buffer);
	        else
	        	address = new Addr64(buffer);	        
        }
        else if (loc!=null) {
        	
        	// Location values look like 0x64ABCDEF@0, so strip everything from the first '@'
        	int idx = loc.indexOf('@');
        	if (idx >= 0) {
        		loc = loc.substring(0, idx);  // [0...idx-1]
        	}
        	try {
        		// Catch the exceptions              
	        	if (loc.length() <=10) {
	        		size = 4;
	        		address = new Addr32(loc);
	        	}
	        	else {
	        		size = 8;
	        		address = new Addr64(loc);      			
	        	}
        	}
        	catch (Exception e) {
        		// A string that cannot be parsed gives size 0 and INVALID_ADDRESS instead of
        		// throwing.
        		size = 0;
        		address = INVALID_ADDRESS;
        	}
        }
    }
    
	/**
	 * @see org.eclipse.cdt.dsf.debug.service.IExpressions.IExpressionDMAddress#getAddress()
	 */
	@Override
	public IAddress getAddress() { return address; }

	/**
	 * @see org.eclipse.cdt.dsf.debug.service.IExpressions.IExpressionDMAddress#getSize()
	 */
	@Override
	public int getSize() { return size; }

	/**
	 * Returns the page of the address.
	 *
	 * @return page of the address, may be null
	 */

	public Integer getPage() {
		return page;
	}

	/**
	 * @see org.eclipse.cdt.dsf.debug.service.IExpressions.IExpressionDMLocation#getLocation()
	 */
	@Override
	public String getLocation() { return location; }

	/**
	 * @see java.lang.Object#equals(Object)
	 */
	@Override
	public boolean equals(Object obj)
	{
		// Null and objects that are no expression address are never equal. Each block compares
		// only the fields of the interfaces obj implements, with null matching only null.
		if (!(obj instanceof IExpressions.IExpressionDMAddress))
			return false;
		if (obj instanceof IExpressions.IExpressionDMLocation) {
			IExpressions.IExpressionDMLocation loc = (IExpressions.IExpressionDMLocation)obj;
			if (location==null && loc.getLocation()!=null)
				return false;
			if (location!=null && !location.equals(loc.getLocation()))
				return false;
		}

		if (obj instanceof IExpressions.IExpressionDMAddress) {
			IExpressions.IExpressionDMAddress addr = (IExpressions.IExpressionDMAddress)obj;
			if (size!=addr.getSize())
				return false;
			if (address==null && addr.getAddress()!=null)
				return false;
			if (address!=null && !address.equals(addr.getAddress()))
				return false;
		}
		
		if (obj instanceof ExprAddress) {
			ExprAddress addr = (ExprAddress)obj;
			if (page==null && addr.getPage()!=null)
				return false;
			if (page!=null && !page.equals(addr.getPage()))
				return false;
		}

		return true;
	}

	/**
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode()
	{
		// Uses the same four fields that equals compares between two ExprAddress objects.
		return (address!=null?address.hashCode():0) + (location!=null?location.hashCode():0) + (page!=null?page.hashCode():0) + size;
	}

}

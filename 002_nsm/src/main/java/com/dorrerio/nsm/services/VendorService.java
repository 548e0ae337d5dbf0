/*
 * Lists, adds and deletes vendors by running vendor.sh as nsmuser through the inherited command
 * fields. Listing builds a Vendor from each line's integer, name and second integer, logging and
 * skipping lines that fail; add and delete treat a first line of exactly "0" as success and
 * otherwise throw with the remaining lines.
 */
package com.dorrerio.nsm.services;

import com.dorrerio.nsm.dto.Vendor;

import java.util.ArrayList;
import java.util.List;

public class VendorService extends BaseService {

	public List<Vendor> getVendors() {
		strCmdName = "vendor.sh";
		strCmdArgs = " -l ";
		cmdResponse = cmdExec.getResultByCommand(strCmdName, strCmdArgs, 1, "nsmuser", null);

		List<Vendor> vendors = new ArrayList<Vendor>();

		for (int i = 0; i < cmdResponse.size(); i++) {
			// Both integer fields must parse and three fields must be present; split without a
			// limit drops a trailing blank field, so such a line is skipped.
			String[] fields = cmdResponse.get(i).split("\\|");
			try {
				Vendor vendor = new Vendor(Integer.parseInt(fields[0]), fields[1], Integer.parseInt(fields[2]));
				vendors.add(vendor);
			} catch (Exception e) {
				System.out.println("getVendors: Invalid Record - " + cmdResponse.get(i));
			}
		}
		return vendors;
	}

	public void addVendor(String name) throws Exception {
		strCmdName = "vendor.sh";
		cmdArgList = new String[] {"-u", "nsmuser", "-a", name};

		cmdResponse = cmdExec.getResultByCommand(strCmdName, cmdArgList, 1, "nsmuser", null);
		String stat = cmdResponse.get(0);
		if (stat.equals("0")) {
			return;
		}
		cmdResponse.remove(cmdResponse.firstElement());
		throw new Exception("Error in Adding Vendor. Error - " + cmdResponse.toString());
	}

	public void deleteVendor(String name) throws Exception {
		strCmdName = "vendor.sh";
		cmdArgList = new String[] {"-u", "nsmuser", "-d", name};

		cmdResponse = cmdExec.getResultByCommand(strCmdName, cmdArgList, 1, "nsmuser", null);
		String stat = cmdResponse.get(0);
		if (stat.equals("0")) {
			return;
		}

		cmdResponse.remove(cmdResponse.firstElement());
		throw new Exception("Error in Deleting Vendor. Error - " + cmdResponse.toString());
	}
	
}

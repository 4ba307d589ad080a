/*
 * Tree node for one Outlook folder, labelled with that folder's name and a leaf when the folder
 * has no subfolders. createChildren builds child nodes from the subfolders only when there are
 * some.
 */
package com.welrira.redkite;

import com.moyosoft.connector.ms.outlook.folder.OutlookFolder;

class OutlookFolderTreeNode extends AbstractFolderTreeNode {
	
	private OutlookFolder mFolder;

	public OutlookFolderTreeNode(OutlookFolder folder) {
		
		super(folder.getName());
		this.mFolder = folder;
	}
	
	public void createChildren() {
		
		if (mFolder != null && mFolder.hasChildren()) {
			
			createChildren(mFolder.getFolders());				
		}
	}

	public OutlookFolder getFolder() {
		
		return this.mFolder;		
	}
	
	public boolean isLeaf() {	
		
		if (mFolder != null) return (!mFolder.hasChildren());	
	
		return false;			
	}	
}

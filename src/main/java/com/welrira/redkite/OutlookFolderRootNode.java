/*
 * Root of an Outlook folder tree. It has an empty label, is never a leaf and holds no folder of
 * its own; its children come from the whole FoldersCollection through the inherited
 * createChildren.
 */
package com.welrira.redkite;

import com.moyosoft.connector.ms.outlook.folder.FoldersCollection;
import com.moyosoft.connector.ms.outlook.folder.OutlookFolder;

class OutlookFolderRootNode extends AbstractFolderTreeNode {

	private FoldersCollection mFolders;

	public OutlookFolderRootNode(FoldersCollection folders) {
		
		super("");
		this.mFolders = folders;
	}

	@Override
	public void createChildren() {
		
		createChildren(mFolders);
	}

	@Override
	public boolean isLeaf() {
		
		return false;
	}

	@Override
	public OutlookFolder getFolder() {
		
		return null;
	}
}

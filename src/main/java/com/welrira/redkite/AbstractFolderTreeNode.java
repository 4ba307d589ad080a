/*
 * Base for nodes of a Swing tree of folders, each holding its label as its user object. Children
 * are filled in only when a subclass calls createChildren, and the shared helper rebuilds them
 * from a folder collection with one OutlookFolderTreeNode per folder.
 */
package com.welrira.redkite;

import com.moyosoft.connector.ms.outlook.folder.FoldersCollection;
import com.moyosoft.connector.ms.outlook.folder.OutlookFolder;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A node of a tree of Outlook folders, shown by its label. A node makes its child nodes only
 * when asked to (createChildren), so a tree of many folders is read as it is opened.
 */
abstract class AbstractFolderTreeNode extends DefaultMutableTreeNode
	{
	AbstractFolderTreeNode(String label)
		{
		super(label);
		}

	/**
	 * Makes this node's child nodes.
	 */
	public abstract void createChildren();

	/**
	 * The folder of this node; null for a node that has no folder.
	 */
	public abstract OutlookFolder getFolder();

	/**
	 * Replaces this node's children with one node for each folder of the collection.
	 */
	protected void createChildren(FoldersCollection folders)
		{
		// Clearing first means calling createChildren again on the same node replaces its children
		// rather than duplicating them.
		removeAllChildren();

		for (OutlookFolder folder : folders)
			{
			add(new OutlookFolderTreeNode(folder));
			}
		}
	}

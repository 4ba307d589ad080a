/*
 * Shows an order's bill of materials as a folder tree beside a parts panel in a split pane.
 * find(orderID) clears the tree, builds four fixed system folders with negative IDs, then loads
 * the order's rows from tblOrderBillOfMaterials and hangs each one as a leaf under the folder that
 * matches its type. Every tree node is paired with a BOMFolder record in the orderBillOfMaterials
 * vector, and the lookup helpers walk that vector to turn a node into its ID, path or system flag.
 * Selecting a node drives the parts panel: the root, Build, Seating and Options clear it
 * read-only, while Extras and item nodes load parts by folder ID. The Create button calls a
 * no-argument createBOM method on the parent object through reflection.
 */
package com.welrira.redkite;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

class OrderBillOfMaterials extends JPanel
{	
	
	/**
	 * The fixed folders get negative IDs; getBOMFolderID returns these for the system nodes, so
	 * selecting Extras asks the parts panel for parts under FOLDERID_EXTRAS.
	 */
	public static final int FOLDERID_BUILD = -1;
	public static final int FOLDERID_SEATING = -2;
	public static final int FOLDERID_OPTIONS = -3;
	public static final int FOLDERID_EXTRAS = -4;
	
	/**
	 * Typed as Object and used only by create(), which looks up a public no-argument createBOM
	 * method on its runtime class.
	 */
	private Object parent;
	private long orderID;
	private JTree billOfMaterialsFolderTree;
	private DefaultTreeModel billOfMaterialsFolderTreeModel;
	private OrderBillOfMaterialsParts billOfMaterialsParts;
	/**
	 * One record per tree node, system folders first and then rows in result order; clear()
	 * replaces it, and every lookup scans it linearly and takes the first match.
	 */
	private Vector<BOMFolder> orderBillOfMaterials = new Vector<BOMFolder>();
	/**
	 * selectedNode and selectedNodePath are written only by the selection listener and read by
	 * save, refresh and the getters.
	 */
	private DefaultMutableTreeNode rootNode, buildNode, seatingNode, optionsNode, extrasNode, selectedNode;
	private TreePath selectedNodePath;
    private TreeCellRenderer renderer;
    private JButton create = new JButton("Create");
    /**
     * Kept so that each later selection of Extras or an item node reapplies the access last given
     * to setAccess.
     */
    private boolean editable = true;
	
    /** Creates a new instance of OrderBillOfMaterials */
    OrderBillOfMaterials(Object parent)
    {
    	this.parent = parent;
    	
		// The parts panel is given this panel as its owner.
		billOfMaterialsParts = new OrderBillOfMaterialsParts(this);
    	billOfMaterialsParts.setBorder(new EmptyBorder(5,5,5,5));
    	// setupBOMFolderTree runs here, so rootNode, the model and the tree exist before any call
    	// to clear or find.
    	JSplitPane orderBillOfMaterialsSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
															  setupBOMFolderTree(),
															  billOfMaterialsParts);
		orderBillOfMaterialsSplit.setOneTouchExpandable(true);
		orderBillOfMaterialsSplit.setDividerSize(7);
		orderBillOfMaterialsSplit.setDividerLocation(215);
		setLayout(new BorderLayout());
		add(orderBillOfMaterialsSplit,BorderLayout.CENTER);
		
    }
    
    private JPanel setupBOMFolderTree()
    {
    	
    	rootNode = new DefaultMutableTreeNode("Bill of Materials");
    	billOfMaterialsFolderTreeModel = new DefaultTreeModel(rootNode);
    	
		billOfMaterialsFolderTree = new JTree(billOfMaterialsFolderTreeModel);
    	billOfMaterialsFolderTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
    	billOfMaterialsFolderTree.setShowsRootHandles(true);
    	billOfMaterialsFolderTree.putClientProperty("JTree.lineStyle","Angled");
		billOfMaterialsFolderTree.setEditable(false);
		renderer = new TreeCellRenderer();
		billOfMaterialsFolderTree.setCellRenderer(renderer);
		billOfMaterialsFolderTree.addTreeSelectionListener(
			new TreeSelectionListener()
			{    	
				public void valueChanged(TreeSelectionEvent e)
				{
					
					// If the listener runs with nothing selected, selectedNode is null, no branch
					// matches, and the final branch asks for folder ID 0, because no record's node
					// equals null.
					selectedNode = (DefaultMutableTreeNode)billOfMaterialsFolderTree.getLastSelectedPathComponent();
					selectedNodePath = billOfMaterialsFolderTree.getSelectionPath();
					
					// The root and three of the four system folders have no parts of their own, so
					// the panel is emptied and locked.
					if (selectedNode == rootNode)
					{
						billOfMaterialsParts.clear();
						billOfMaterialsParts.setEditable(false);
					}
					else
					if (selectedNode == buildNode)
					{
						billOfMaterialsParts.clear();
						billOfMaterialsParts.setEditable(false);
					}
					else
					if (selectedNode == seatingNode)
					{
						billOfMaterialsParts.clear();
						billOfMaterialsParts.setEditable(false);
					}
					else
					if (selectedNode == optionsNode)
					{
						billOfMaterialsParts.clear();
						billOfMaterialsParts.setEditable(false);
					}
					else
					if (selectedNode == extrasNode)
					{
						// Extras behaves like an item node and looks up parts by its folder ID,
						// here FOLDERID_EXTRAS.
						billOfMaterialsParts.find(orderID, getBOMFolderID(selectedNode));
						billOfMaterialsParts.setEditable(editable);
					}
					else
					{
						// Item nodes carry the ID column of their database row as folder ID.
						billOfMaterialsParts.find(orderID, getBOMFolderID(selectedNode));
						billOfMaterialsParts.setEditable(editable);
					}
				}
			}
		);
    	JScrollPane treeScroll = new JScrollPane(billOfMaterialsFolderTree);
    	treeScroll.setPreferredSize(new Dimension(200,100));
    	create.setMaximumSize(new Dimension(80,22));
    	create.setPreferredSize(new Dimension(80,22));
    	create.setToolTipText("Create the bill of materials");
    	create.addActionListener
    	(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					try
					{
						create();
					}
					
					catch (Exception e)
					{
						// Any failure from createBOM, or from finding or calling it, reaches the
						// user as an error dialog owned by Params.frame.
						JOptionPane.showMessageDialog(Params.frame, e.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
					}
				}
			}
    	);	
    	JPanel controlPanel = new JPanel();
    	controlPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));	
    	controlPanel.add(create);
    	controlPanel.setBorder(new EmptyBorder(5,5,5,5));
    	JPanel treePanel = new JPanel();
    	treePanel.setLayout(new BorderLayout());
		treePanel.add(controlPanel,BorderLayout.NORTH);
		treePanel.add(treeScroll,BorderLayout.CENTER);
    	return treePanel;
    
    }
    
    private void create() throws Exception
    {
    	
    	try
    	{
			Class[] parameterTypes = null;
			Object[] arguments = null;
			// Reflection treats null parameter types and null arguments as empty arrays, so this
			// matches only a public createBOM that takes no arguments, including one that is
			// inherited.
			Method createBOMMethod = parent.getClass().getMethod("createBOM",parameterTypes);
			createBOMMethod.invoke(parent, arguments);
    	}
    	
    	catch(NoSuchMethodException e)
    	{
    		throw new Exception("No createBOM method found");
    	}
    	
    	catch(IllegalAccessException e)	
    	{
    		throw new Exception("The createBOM method could not be accessed");
    	}
	
		catch(InvocationTargetException e)
    	{
    		// Unwraps the exception raised inside createBOM so that its own message reaches the
    		// dialog.
    		throw (Exception)e.getCause();
    	}

    }	
    
    
    private void createNodes() throws Exception
    {
    	
    	// Each inner vector holds ID, Type, ProductCode, Description and Quantity in that order,
    	// and addChildren reads them back by index.
    	Vector<Vector> folders = new Vector<Vector>();
    	
    	BOMFolder billOfMaterialsFolder;
    	
		// The four system nodes are added to the root before the query runs, so they still appear
		// if the query fails.
		buildNode = new DefaultMutableTreeNode("Build");
		billOfMaterialsFolder = new BOMFolder(FOLDERID_BUILD, buildNode, rootNode, true);
		orderBillOfMaterials.addElement(billOfMaterialsFolder);
		rootNode.add(buildNode);
	    
	    seatingNode = new DefaultMutableTreeNode("Seating");
		billOfMaterialsFolder = new BOMFolder(FOLDERID_SEATING, seatingNode, rootNode, true);
		orderBillOfMaterials.addElement(billOfMaterialsFolder);
	    rootNode.add(seatingNode);
	    
	    optionsNode = new DefaultMutableTreeNode("Options");
		billOfMaterialsFolder = new BOMFolder(FOLDERID_OPTIONS, optionsNode, rootNode, true);
		orderBillOfMaterials.addElement(billOfMaterialsFolder);
	    rootNode.add(optionsNode);
	    
	    extrasNode = new DefaultMutableTreeNode("Extras");
		billOfMaterialsFolder = new BOMFolder(FOLDERID_EXTRAS, extrasNode, rootNode, true);
		orderBillOfMaterials.addElement(billOfMaterialsFolder);
	    rootNode.add(extrasNode);
	    
	    // orderID is a long and is appended directly to the where clause.
	    String query =   
	    " select "+
	    "ID,"+
	    "	 Type,"+
	    "	 ProductCode,"+
	    "	 Description,"+
	    "	 Quantity "+
	    "from"+
	    "	 tblOrderBillOfMaterials "+
	    "where"+
	    "	 OrderID = "+orderID;
	    
		ResultSet resultSet;
		int ID, type;
		String productCode, description;
		float quantity;
		Vector<Object> folder;
		
		try
		{
			resultSet = DatabaseManager.executeQuery("db_statement",query);
	
			while (resultSet.next())
			{
		
				// The column indexes follow the order of the select list.
				ID = resultSet.getInt(1);
				type = resultSet.getInt(2);
		    	productCode = resultSet.getString(3);	
		    	description = resultSet.getString(4);
		    	quantity = resultSet.getFloat(5);	
		    	
				folder = new Vector<Object>();
		    	// The values are boxed as Integer and Float because addChildren casts them back to
		    	// exactly those types.
		    	folder.addElement(new Integer(ID));
		    	folder.addElement(new Integer(type));
		    	folder.addElement(productCode);
		    	folder.addElement(description);
				folder.addElement(new Float(quantity));
				folders.addElement(folder);

			}
			
			resultSet.close();
		
		}
	
		catch (SQLException ex)
		{    
			// Rewraps the database error with its SQL state and vendor code; find shows this
			// message in a dialog.
			throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
		}		
		
		// The vehicle option Type picks the folder. Rows of any other Type are read but never
		// shown. Each call scans every row, so the rows are walked four times.
		addChildren(folders, Params.vehicleOptionType_BUILD, buildNode);
		addChildren(folders, Params.vehicleOptionType_SEATING, seatingNode);
		addChildren(folders, Params.vehicleOptionType_OPTION, optionsNode);
		addChildren(folders, Params.vehicleOptionType_EXTRA, extrasNode);
    	    
    }
    
    /**
     * Adds one leaf under parentNode for each row whose Type equals folderType, keeping result
     * order, and records each leaf as a non-system BOMFolder.
     */
    private void addChildren(Vector<Vector> folders, int folderType, DefaultMutableTreeNode parentNode)
    {
    	
		int ID, type;
		String productCode, description, name;
		float quantity;
		Vector folder;
		DefaultMutableTreeNode node;
		BOMFolder billOfMaterialsFolder;
		
	    for (int i = 0; i < folders.size(); i++)
	    {
	    	
	    	folder = folders.elementAt(i);
	    	
	    	ID = ((Integer)folder.elementAt(0)).intValue();
	    	type = ((Integer)folder.elementAt(1)).intValue();
	    	productCode = (String)folder.elementAt(2);
	    	description = (String)folder.elementAt(3);
	    	quantity = ((Float)folder.elementAt(4)).floatValue();
	    	
			if (type == folderType)
	    	{
	    		
				// For example, product code AB12, description Seat belt and quantity 2 give the
				// label "[AB12] Seat belt (2.0)".
				name = "["+productCode+"] "+description+" ("+quantity+")";
				node = new DefaultMutableTreeNode(name);
			    billOfMaterialsFolder = new BOMFolder(ID, node, parentNode, false);
				orderBillOfMaterials.addElement(billOfMaterialsFolder);
	    		parentNode.add(node);
	    		
	    	}
		
		}
	    	
    }

	/**
	 * Returns null when no record holds the node; DefaultMutableTreeNode does not override equals,
	 * so the match is by identity.
	 */
	private BOMFolder getBOMFolder(DefaultMutableTreeNode node)
	{
		
		BOMFolder folder = null;
		
    	for (int i = 0; i < orderBillOfMaterials.size(); i++)
    	{
    		
    		BOMFolder f = orderBillOfMaterials.elementAt(i);
			
    		if (f.getNode().equals(node))
    		{
    			folder = f;
				break;
    		}
    		
    	}
		return folder;
								
	}
	
	/**
	 * Returns 0 when the node has no record, which is also the result for a null node.
	 */
	private long getBOMFolderID(DefaultMutableTreeNode node)
	{
	
		BOMFolder billOfMaterialsFolder;
		long ID = 0;
		
    	for (int i = 0; i < orderBillOfMaterials.size(); i++)
    	{
    		billOfMaterialsFolder = orderBillOfMaterials.elementAt(i);
    		if (billOfMaterialsFolder.getNode().equals(node))
    		{
    			ID = billOfMaterialsFolder.getID();
				break;
    		}
    	}
		return ID;
								
	}
	
	/**
	 * Returns an empty string when the node has no record.
	 */
	private String getBOMFolderPath(DefaultMutableTreeNode node)
	{
		
		String path = "";
		BOMFolder billOfMaterialsFolder;
		
    	for (int i = 0; i < orderBillOfMaterials.size(); i++)
    	{
    		
    		billOfMaterialsFolder = orderBillOfMaterials.elementAt(i);
			
    		if (billOfMaterialsFolder.getNode().equals(node))
    		{
				path = billOfMaterialsFolder.getPath();
				break;
    		}
    		
    	}
		return path;
								
	}
	
	/**
	 * Returns false when the node has no record.
	 */
	private boolean getSystemFolder(DefaultMutableTreeNode node)
	{
		
		boolean systemFolder = false;
		BOMFolder billOfMaterialsFolder;
		
    	for (int i = 0; i < orderBillOfMaterials.size(); i++)
    	{
    		
    		billOfMaterialsFolder = orderBillOfMaterials.elementAt(i);
			
    		if (billOfMaterialsFolder.getNode().equals(node))
    		{
    			systemFolder = billOfMaterialsFolder.getSystemFolder();
				break;
    		}
    		
    	}
		return systemFolder;
								
	}
	
	/**
	 * Searches by ID instead of by node and returns null when no record matches.
	 */
	private DefaultMutableTreeNode getBOMFolderNode(long billOfMaterialsFolderID)
	{
		
		DefaultMutableTreeNode node = null;
		BOMFolder billOfMaterialsFolder;
		
    	for (int i = 0; i < orderBillOfMaterials.size(); i++)
    	{
    		
    		billOfMaterialsFolder = orderBillOfMaterials.elementAt(i);
			
    		if (billOfMaterialsFolder.getID() == billOfMaterialsFolderID)
    		{
				node = billOfMaterialsFolder.getNode();
				break;
    		}
    		
    	}
		return node;
								
	}
	
	/**
	 * generateBOM only enables the Create button; editable is stored for later selections and also
	 * applied to the parts panel straight away.
	 */
	public void setAccess(boolean generateBOM, boolean editable)
	{
		this.editable = editable;
		create.setEnabled(generateBOM);
		billOfMaterialsParts.setEditable(editable);

	}
	
	public void init()
	{
		billOfMaterialsParts.init();	
	}
	
	public void clear()
	{
		// The records are replaced before the nodes are removed, so no lookup can match a node
		// that has been dropped.
		orderBillOfMaterials = new Vector<BOMFolder>();
		rootNode.removeAllChildren();
	    try
	    {
	    	// reload is needed because removing children directly from rootNode does not notify
	    	// the model; any exception it throws is ignored.
	    	billOfMaterialsFolderTreeModel.reload();    
	    }
	    catch (Exception e)
	    {}
		// Selects row 0, the root, which the listener answers by clearing the parts panel and
		// locking it.
		billOfMaterialsFolderTree.addSelectionInterval(0,0);
	}
	
	public void find(long orderID)
	{
		this.orderID = orderID;
		find();
	}
	
    public void find()
    {
    	
		// clear empties the record vector first, so createNodes starts from an empty list.
		clear();
		
		try
		{
			createNodes();
		}
		
		catch (Exception e)
		{
        	JOptionPane.showMessageDialog(Params.frame,e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
	    }
	    
	    try
	    {
	    	// The nodes were added to rootNode directly, so the model must be reloaded before the
	    	// tree shows them.
	    	billOfMaterialsFolderTreeModel.reload();    
	    }
	    catch (Exception e)
	    {}
	    
    	// Expands the root so the four folders are visible, then selects the root.
    	billOfMaterialsFolderTree.expandRow(0);
		billOfMaterialsFolderTree.addSelectionInterval(0,0);
	}
	
	public void save(long orderID) throws Exception
	{
		this.orderID = orderID;
		save();
	}
	
	public void save() throws Exception
	{
		// Saves the parts under the folder ID of the current selection, or 0 when that node has no
		// record.
		billOfMaterialsParts.save(orderID,
						 		  getBOMFolderID(selectedNode));
	}
	
	public boolean modified()
	{
		return billOfMaterialsParts.modified();
	}
    
    public void refresh()
    {
    	
    	// The selection path is taken before the reload, and the expanded rows are recorded
    	// top-down, because the reload collapses everything below the root.
    	TreePath path = selectedNodePath;
    	
    	Vector<Integer> expandedRows = new Vector<Integer>();
        for(int row = 0; row < billOfMaterialsFolderTree.getRowCount(); row++)
		{
            if(billOfMaterialsFolderTree.isExpanded(row)) 
				expandedRows.add(new Integer(row));
        }
		
	    try
	    {
	    	billOfMaterialsFolderTreeModel.reload();    
	    }
	    catch (Exception e)
	    {}
	    
    	billOfMaterialsFolderTree.repaint();
    	
		// Restore the rows that were expanded before the reload
		for(int i = 0; i < expandedRows.size(); i++)
		{
		    int row = expandedRows.elementAt(i).intValue();
		    // Rows are expanded in ascending order, so each stored row number refers to the same
		    // layout it was recorded in.
		    billOfMaterialsFolderTree.expandRow(row);
		    TreePath path2 = billOfMaterialsFolderTree.getPathForRow(row);
		    // Notifies the tree's expansion listeners for each path that was reopened.
		    billOfMaterialsFolderTree.fireTreeExpanded(path2);
		}
		
    	// Adds the saved path back to the selection and opens its ancestors so that the node is
    	// visible.
    	billOfMaterialsFolderTree.addSelectionPath(path);
    	billOfMaterialsFolderTree.makeVisible(selectedNodePath);
    	
    }
	
	public DefaultMutableTreeNode getSelectedNode()
	{
		return selectedNode;
	}
	
	public long getSelectedBOMFolderID()
	{
		return getBOMFolderID(selectedNode);
	}
	
	public String getSelectedBOMFolderPath()
	{
		return getBOMFolderPath(selectedNode);
	}
	
	public void setEditable(boolean editable)
	{
		// Controls only the editing of tree labels; parts editing is governed by setAccess.
		billOfMaterialsFolderTree.setEditable(editable);	
	}
    
    /**
     * Ties a tree node to its parent node, its ID and whether it is one of the four fixed folders.
     */
    class BOMFolder
    {
		
		private long ID;
		private DefaultMutableTreeNode node, parentNode;
		private boolean systemFolder;
		
		BOMFolder()
		{
			ID = 0;
			node = null;
			parentNode = null;
			systemFolder = false; 
		}
		
		BOMFolder(long ID, DefaultMutableTreeNode node, DefaultMutableTreeNode parentNode, boolean systemFolder)
		{
			this.ID = ID;
			this.node = node;
			this.parentNode = parentNode;
			this.systemFolder = systemFolder;
		}
		
		BOMFolder(DefaultMutableTreeNode node, DefaultMutableTreeNode parentNode, boolean systemFolder)
		{
			this.ID = 0;
			this.node = node;
			this.parentNode = parentNode;
			this.systemFolder = systemFolder;
		}
		
		public void setID(long ID)
		{
			this.ID = ID;
		}
		
		public void setNode(DefaultMutableTreeNode node)
		{
			this.node = node;
		}
		
		public void setParentNode(DefaultMutableTreeNode parentNode)
		{
			this.parentNode = parentNode;
		}
		
		public void setSystemFolder(boolean systemFolder)
		{
			this.systemFolder = systemFolder;
		}
		
		public long getID()
		{
			return ID;
		}
		
		public DefaultMutableTreeNode getNode()
		{
			return node;
		}
		
		public DefaultMutableTreeNode getParentNode()
		{
			return parentNode;
		}
		
		public boolean getSystemFolder()
		{
			return systemFolder;
		}
		
		public String getPath()
		{
			
			String path = "";
			// The node's path runs from the root down to the node itself.
			TreeNode[] pathNodes = node.getPath();
			
			// Skip the root node when building the path
			for (int i = 1; i < pathNodes.length; i++)
			{
			
				if (!path.equals(""))
				{
					path += " > ";
				}
			
				// Every node's user object is a String, so the cast holds; a leaf under Extras
				// gives "Extras > [AB12] Seat belt (2.0)".
				path += (String)((DefaultMutableTreeNode)pathNodes[i]).getUserObject();
			
			}

			return path;
		
		}
		
    }	

	/**
	 * Draws every node with folder icons; leaves use the closed-folder icon, so item rows look
	 * like closed folders.
	 */
	class TreeCellRenderer extends DefaultTreeCellRenderer 
	{
	    public TreeCellRenderer() 
	    {
	    }
	    
	    public Component getTreeCellRendererComponent(
	                        JTree tree,
	                        Object value,
	                        boolean sel,
	                        boolean expanded,
	                        boolean leaf, 
	                        int row,
	                        boolean hasFocus) 
	    {
	        super.getTreeCellRendererComponent(
	                        tree, value, sel,
	                        expanded, leaf, row,
	                        hasFocus);
	        
	        // DefaultTreeCellRenderer sets itself up as the label for the cell, so the renderer
	        // returns itself.
	        return this;
		    
		}
	    
	    public Icon getOpenIcon()
	    {
	        return Images.folderOpenIcon;
	    }

	    public Icon getClosedIcon()
	    {
	        return Images.folderClosedIcon;
	    }

	    public Icon getLeafIcon()
	    {
	        return Images.folderClosedIcon;
	    }
	    
	    public Icon getDefaultOpenIcon()
	    {
	        return Images.folderOpenIcon;
	    }

	    public Icon getDefaultClosedIcon()
	    {
	        return Images.folderClosedIcon;
	    }

	    public Icon getDefaultLeafIcon()
	    {
	        return Images.folderClosedIcon;
	    }

	}    
	
}

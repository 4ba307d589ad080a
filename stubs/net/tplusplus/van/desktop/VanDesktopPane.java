/*
 * Replacement (stubs/) for an outside van seating-plan editor that can't be had, written for Red
 * Kite from its callers: seats, doors and a tail lift are added from a palette and dragged about
 * on the outline of the van chosen in the van selector, with grid lines and snap to grid. The plan
 * is saved to and loaded from text, and drawn into image files of a given size and rotation.
 *
 * Layout text: a line "van=<van name>", then one line "<item type> <x> <y>" for each item, with
 * x and y measured from the rear nearside corner of the passenger area.
 */
package net.tplusplus.van.desktop;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSlider;
import javax.swing.JToggleButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.tplusplus.van.listeners.VanPlanListener;

public class VanDesktopPane extends JDesktopPane
{
	private static final String[] VANS = {
		"Standard Wheelbase, Double Front Passenger",
		"Standard Wheelbase, Single Front Passenger",
		"Standard Wheelbase, No Front Passenger",
		"Long Wheelbase, Double Front Passenger",
		"Long Wheelbase, Single Front Passenger",
		"Long Wheelbase, No Front Passenger"};
	private static final int[] VAN_LENGTHS = {400, 400, 400, 480, 480, 480};
	private static final int[] VAN_FRONT_SEATS = {2, 1, 0, 2, 1, 0};
	private static final int VAN_WIDTH = 180;
	private static final int CAB_LENGTH = 80;

	private static final int SINGLE_SEAT = 0;
	private static final int DOUBLE_SEAT = 1;
	private static final int REMOVABLE_SINGLE_SEAT = 2;
	private static final int REMOVABLE_DOUBLE_SEAT = 3;
	private static final int DISABLED_SEAT = 4;
	private static final int SLIDING_DOOR = 5;
	private static final int OPENING_DOOR = 6;
	private static final int TAIL_LIFT = 7;
	private static final String[] TYPES = {"SingleSeat", "DoubleSeat", "RemovableSingleSeat",
		"RemovableDoubleSeat", "DisabledSeat", "SlidingDoor", "OpeningDoor", "TailLift"};
	private static final String[] NAMES = {"Single seat", "Double seat", "Removable single seat",
		"Removable double seat", "Disabled seat", "Sliding door", "Opening door", "Tail lift"};
	private static final String[] MARKS = {"S", "D", "RS", "RD", "WC", "SD", "OD", "TL"};
	private static final int[] WIDTHS = {40, 40, 40, 40, 60, 90, 60, 16};
	private static final int[] HEIGHTS = {40, 80, 40, 80, 70, 10, 10, 120};

	/** Where the van is drawn in the pane, below the palette. */
	private static final int ORIGIN_X = 10;
	private static final int ORIGIN_Y = 110;

	private final List<VanPlanListener> listeners = new ArrayList<VanPlanListener>();
	private final JComboBox<String> vanSelector = new JComboBox<String>(VANS);
	private final JToggleButton gridLinesButton = new JToggleButton("Grid lines");
	private final JSlider gridLinesSlider = new JSlider(5, 40, 10);
	private final JToggleButton snapToGridButton = new JToggleButton("Snap to grid");
	private final JInternalFrame palette = new JInternalFrame("Items");

	private Plan plan = new Plan();
	private boolean editable = true;
	private boolean loading = false;
	private Item dragged;
	private int dragX, dragY, fromX, fromY;

	public VanDesktopPane(ImageIcon icon)
	{
		setBackground(Color.white);

		JPanel buttons = new JPanel(new GridLayout(2, 4, 2, 2));
		for (int type = 0; type < TYPES.length; type++)
		{
			final int itemType = type;
			JButton button = new JButton(NAMES[type].replace(" seat", ""));
			button.setToolTipText("Add a " + NAMES[type].toLowerCase());
			button.setMargin(new Insets(2, 2, 2, 2));
			button.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					Item item = new Item(itemType, snap(10), snap(10));
					plan.items.add(item);
					fireAdded(itemType);
					fireStateChanged();
					repaint();
				}
			});
			buttons.add(button);
		}
		palette.setFrameIcon(icon);
		palette.getContentPane().add(buttons);
		palette.pack();
		palette.setLocation(0, 0);
		palette.setVisible(true);
		add(palette);

		vanSelector.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				plan.van = vanSelector.getSelectedIndex();
				if (!loading)
					fireStateChanged();
				repaint();
			}
		});
		gridLinesButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				repaint();
			}
		});
		gridLinesSlider.setPreferredSize(new Dimension(100, gridLinesSlider.getPreferredSize().height));
		gridLinesSlider.setToolTipText("Grid size");
		gridLinesSlider.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				repaint();
			}
		});

		MouseAdapter mouse = new MouseAdapter()
		{
			public void mousePressed(MouseEvent e)
			{
				dragged = null;
				if (!editable)
					return;
				Item item = itemAt(e.getX() - ORIGIN_X, e.getY() - ORIGIN_Y);
				if (item == null)
					return;
				if (e.isPopupTrigger() || e.getButton() != MouseEvent.BUTTON1)
					showRemoveMenu(item, e);
				else
				{
					dragged = item;
					dragX = e.getX() - item.x;
					dragY = e.getY() - item.y;
					fromX = item.x;
					fromY = item.y;
				}
			}

			public void mouseDragged(MouseEvent e)
			{
				if (dragged == null)
					return;
				dragged.x = e.getX() - dragX;
				dragged.y = e.getY() - dragY;
				repaint();
			}

			public void mouseReleased(MouseEvent e)
			{
				if (dragged == null)
					return;
				dragged.x = snap(dragged.x);
				dragged.y = snap(dragged.y);
				// A click that leaves the item where it was changes nothing.
				if (dragged.x != fromX || dragged.y != fromY)
					fireStateChanged();
				dragged = null;
				repaint();
			}
		};
		addMouseListener(mouse);
		addMouseMotionListener(mouse);
	}

	public void addVanPlanListener(VanPlanListener listener)
	{
		listeners.add(listener);
	}

	/**
	 * An editor that is not editable hides its palette and lets nothing be added, moved or removed.
	 */
	public void setEditable(boolean editable)
	{
		this.editable = editable;
		palette.setVisible(editable);
		vanSelector.setEnabled(editable);
	}

	public JComboBox<String> getVanSelector()
	{
		return vanSelector;
	}

	public JToggleButton getGridLinesButton()
	{
		return gridLinesButton;
	}

	public JSlider getGridLinesSlider()
	{
		return gridLinesSlider;
	}

	public JToggleButton getSnapToGridButton()
	{
		return snapToGridButton;
	}

	/**
	 * The name of the van plan chosen in the van selector.
	 */
	public String getWheelbase()
	{
		return VANS[plan.van];
	}

	/**
	 * The passenger seats beside the driver on the chosen van plan.
	 */
	public int getNumFrontPassengerSeats()
	{
		return VAN_FRONT_SEATS[plan.van];
	}

	public String getSavedLayout()
	{
		return plan.toString();
	}

	/**
	 * Replaces the plan with the one in the text; null or empty text gives the first van with no
	 * items. The listeners hear each item removed and added, then one change.
	 */
	public void loadSavedLayout(String layout)
	{
		Plan loaded = Plan.parse(layout);
		for (Item item : plan.items)
			fireRemoved(item.type);
		plan = loaded;
		for (Item item : plan.items)
			fireAdded(item.type);
		loading = true;
		vanSelector.setSelectedIndex(plan.van);
		loading = false;
		fireStateChanged();
		repaint();
	}

	/**
	 * Draws the plan in the layout text, scaled to fit the size, into the file (image type from the
	 * file name's extension).
	 */
	public void createScaledImage(String layout, File file, Dimension size) throws IOException
	{
		rotateScaledImage(layout, file, size, 0);
	}

	/**
	 * As createScaledImage, with the plan turned clockwise by the given degrees.
	 */
	public void rotateScaledImage(String layout, File file, Dimension size, int degrees) throws IOException
	{
		Plan drawn = Plan.parse(layout);
		Rectangle bounds = drawn.getBounds();
		double angle = Math.toRadians(degrees);
		double cos = Math.abs(Math.cos(angle));
		double sin = Math.abs(Math.sin(angle));
		double scale = Math.min(size.width / (bounds.width * cos + bounds.height * sin),
			size.height / (bounds.width * sin + bounds.height * cos));

		BufferedImage image = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(Color.white);
		g.fillRect(0, 0, size.width, size.height);
		g.translate(size.width / 2.0, size.height / 2.0);
		g.rotate(angle);
		g.scale(scale, scale);
		g.translate(-bounds.getCenterX(), -bounds.getCenterY());
		paintPlan(g, drawn, 0);
		g.dispose();

		String name = file.getName();
		String format = name.substring(name.lastIndexOf('.') + 1);
		if (!ImageIO.write(image, format, file))
			throw new IOException("No image writer for " + format + " files");
	}

	protected void paintComponent(Graphics graphics)
	{
		super.paintComponent(graphics);
		Graphics2D g = (Graphics2D) graphics.create();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.translate(ORIGIN_X, ORIGIN_Y);
		paintPlan(g, plan, gridLinesButton.isSelected() ? gridLinesSlider.getValue() : 0);
		g.dispose();
	}

	/**
	 * Draws the van outline with its cab, the grid (when gridSize is above 0) and the items.
	 */
	private static void paintPlan(Graphics2D g, Plan plan, int gridSize)
	{
		int length = VAN_LENGTHS[plan.van];
		g.setColor(new Color(245, 245, 245));
		g.fillRect(0, 0, length, VAN_WIDTH);
		if (gridSize > 0)
		{
			g.setColor(new Color(210, 210, 230));
			for (int x = gridSize; x < length; x += gridSize)
				g.drawLine(x, 0, x, VAN_WIDTH);
			for (int y = gridSize; y < VAN_WIDTH; y += gridSize)
				g.drawLine(0, y, length, y);
		}
		g.setColor(Color.black);
		g.setStroke(new BasicStroke(2));
		g.drawRect(0, 0, length, VAN_WIDTH);
		g.drawRoundRect(length, 0, CAB_LENGTH, VAN_WIDTH, 40, 40);
		g.setStroke(new BasicStroke(1));
		drawBox(g, new Rectangle(length + 15, VAN_WIDTH - 55, 40, 40), "Driver", false);
		for (int seat = 0; seat < VAN_FRONT_SEATS[plan.van]; seat++)
			drawBox(g, new Rectangle(length + 15, 15 + seat * 45, 40, 40), "P", false);
		for (Item item : plan.items)
			drawBox(g, item.getBounds(), MARKS[item.type],
				item.type == REMOVABLE_SINGLE_SEAT || item.type == REMOVABLE_DOUBLE_SEAT);
	}

	private static void drawBox(Graphics2D g, Rectangle box, String mark, boolean dashed)
	{
		g.setColor(Color.white);
		g.fill(box);
		g.setColor(Color.black);
		if (dashed)
		{
			g.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10, new float[] {4, 3}, 0));
			g.draw(box);
			g.setStroke(new BasicStroke(1));
		}
		else
			g.draw(box);
		int textWidth = g.getFontMetrics().stringWidth(mark);
		g.drawString(mark, (float) box.getCenterX() - textWidth / 2f,
			(float) box.getCenterY() + g.getFontMetrics().getAscent() / 2f - 1);
	}

	private Item itemAt(int x, int y)
	{
		for (int i = plan.items.size() - 1; i >= 0; i--)
		{
			if (plan.items.get(i).getBounds().contains(x, y))
				return plan.items.get(i);
		}
		return null;
	}

	private void showRemoveMenu(final Item item, MouseEvent e)
	{
		JPopupMenu menu = new JPopupMenu();
		JMenuItem remove = new JMenuItem("Remove " + NAMES[item.type].toLowerCase());
		remove.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				plan.items.remove(item);
				fireRemoved(item.type);
				fireStateChanged();
				repaint();
			}
		});
		menu.add(remove);
		menu.show(this, e.getX(), e.getY());
	}

	private int snap(int value)
	{
		if (!snapToGridButton.isSelected())
			return value;
		int grid = gridLinesSlider.getValue();
		return Math.round(value / (float) grid) * grid;
	}

	private void fireAdded(int type)
	{
		for (VanPlanListener listener : listeners)
		{
			switch (type)
			{
				case SINGLE_SEAT: listener.singleSeatAdded(); break;
				case DOUBLE_SEAT: listener.doubleSeatAdded(); break;
				case REMOVABLE_SINGLE_SEAT: listener.removableSingleSeatAdded(); break;
				case REMOVABLE_DOUBLE_SEAT: listener.removableDoubleSeatAdded(); break;
				case DISABLED_SEAT: listener.disabledSeatAdded(); break;
				case SLIDING_DOOR: listener.slidingDoorAdded(); break;
				case OPENING_DOOR: listener.openingDoorAdded(); break;
				case TAIL_LIFT: listener.tailLiftAdded(); break;
			}
		}
	}

	private void fireRemoved(int type)
	{
		for (VanPlanListener listener : listeners)
		{
			switch (type)
			{
				case SINGLE_SEAT: listener.singleSeatRemoved(); break;
				case DOUBLE_SEAT: listener.doubleSeatRemoved(); break;
				case REMOVABLE_SINGLE_SEAT: listener.removableSingleSeatRemoved(); break;
				case REMOVABLE_DOUBLE_SEAT: listener.removableDoubleSeatRemoved(); break;
				case DISABLED_SEAT: listener.disabledSeatRemoved(); break;
				case SLIDING_DOOR: listener.slidingDoorRemoved(); break;
				case OPENING_DOOR: listener.openingDoorRemoved(); break;
				case TAIL_LIFT: listener.tailLiftRemoved(); break;
			}
		}
	}

	private void fireStateChanged()
	{
		for (VanPlanListener listener : listeners)
			listener.stateChanged();
	}

	private static class Item
	{
		final int type;
		int x, y;

		Item(int type, int x, int y)
		{
			this.type = type;
			this.x = x;
			this.y = y;
		}

		Rectangle getBounds()
		{
			return new Rectangle(x, y, WIDTHS[type], HEIGHTS[type]);
		}
	}

	private static class Plan
	{
		int van = 0;
		final List<Item> items = new ArrayList<Item>();

		static Plan parse(String layout)
		{
			Plan plan = new Plan();
			if (layout == null)
				return plan;
			for (String line : layout.split("\n"))
			{
				line = line.trim();
				if (line.startsWith("van="))
					plan.van = indexOf(VANS, line.substring(4));
				else if (!line.equals(""))
				{
					String[] fields = line.split(" ");
					plan.items.add(new Item(indexOf(TYPES, fields[0]),
						Integer.parseInt(fields[1]), Integer.parseInt(fields[2])));
				}
			}
			return plan;
		}

		private static int indexOf(String[] names, String name)
		{
			int index = Arrays.asList(names).indexOf(name);
			if (index < 0)
				throw new IllegalArgumentException("Unknown seating plan entry: " + name);
			return index;
		}

		/**
		 * The van outline and every item, with a small margin.
		 */
		Rectangle getBounds()
		{
			Rectangle bounds = new Rectangle(0, 0, VAN_LENGTHS[van] + CAB_LENGTH, VAN_WIDTH);
			for (Item item : items)
				bounds.add(item.getBounds());
			bounds.grow(5, 5);
			return bounds;
		}

		public String toString()
		{
			StringBuilder text = new StringBuilder("van=" + VANS[van]);
			for (Item item : items)
				text.append("\n" + TYPES[item.type] + " " + item.x + " " + item.y);
			return text.toString();
		}
	}
}

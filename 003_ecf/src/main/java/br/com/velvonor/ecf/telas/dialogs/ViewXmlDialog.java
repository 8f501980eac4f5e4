/*
 * Shows an XML string in a modal, resizable dialog with two tabs: the raw text and a tree built
 * from its parsed DOM. createDialogArea builds both tabs and then calls init, which fills the text
 * tab and parses the string. Setting the Document as the viewer's input hands it to
 * DOMContentProvider, which roots the tree at the document element. Both providers rely on the
 * shared helpers getChildNodes and isLeafNode, so an element whose only child is a text node is
 * drawn as one line with its text inlined rather than as an expandable node. Parse failures are
 * logged and leave the tree tab empty.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;

import com.google.common.collect.Lists;

import java.io.StringReader;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ViewXmlDialog extends Dialog {
	private Text txtXml;
	private String xml;
	private TreeViewer treeViewer;

	/**
	 * This constructor is private, so each instance goes through the String constructor, which
	 * takes its parent from ShellHelper.getModalShell.
	 */
	private ViewXmlDialog(Shell parentShell) {
		super(parentShell);
		setShellStyle(SWT.APPLICATION_MODAL | SWT.MAX | SWT.RESIZE);
	}

	public ViewXmlDialog(String xml) {
		this(ShellHelper.getModalShell());
		this.xml = xml;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);

		TabFolder tabFolder = new TabFolder(container, SWT.NONE);
		tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		TabItem tbtmXml = new TabItem(tabFolder, SWT.NONE);
		tbtmXml.setText("XML");

		txtXml = new Text(tabFolder, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.H_SCROLL | SWT.V_SCROLL);
		tbtmXml.setControl(txtXml);

		TabItem tbtmView = new TabItem(tabFolder, SWT.NONE);
		tbtmView.setText("View");

		treeViewer = new TreeViewer(tabFolder, SWT.BORDER);
		Tree tree = treeViewer.getTree();
		treeViewer.setContentProvider(new DOMContentProvider());
		treeViewer.setLabelProvider(new DOMTreeLabelProvider());
		tbtmView.setControl(tree);

		// init must run last because it writes into txtXml and treeViewer, which exist only from
		// this point.
		init(xml);

		return container;
	}

	private void init(String xml) {
		// The raw text is set before parsing, so it still shows when the XML is malformed and the
		// tree stays empty.
		txtXml.setText(xml);
		try {
			// The parser reads the characters directly, so the declared encoding does not affect
			// how non-ASCII text is decoded.
			InputSource xmlInputSource = new InputSource(new StringReader(xml));
			DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
			builderFactory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			// Do not resolve external entities or DTDs
			builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			builderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder builder = builderFactory.newDocumentBuilder();
			Document doc = builder.parse(xmlInputSource);
			// setInput makes the viewer call inputChanged, which stores the Document that
			// getElements reads.
			treeViewer.setInput(doc);
			treeViewer.refresh();
		} catch (Exception e) {
			Logger.getLogger(getClass()).error(e);
		}
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Only an OK button is created, so the dialog has no Cancel.
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
	}

	@Override
	protected Point getInitialSize() {
		return new Point(500, 500);
	}

	class DOMContentProvider implements ITreeContentProvider {
		private Document root;

		@Override
		public void dispose() {
		}

		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			root = (Document) newInput;

		}

		@Override
		public Object[] getElements(Object inputElement) {
			// The tree has a single top item, the document element. Document-level nodes outside
			// it, such as a comment before the root, are not shown.
			return new Node[] { root.getDocumentElement() };
		}

		@Override
		public Object[] getChildren(Object parentElement) {
			Node[] children = getChildNodes(Node.class.cast(parentElement));
			// Leaves return null rather than an empty array. hasChildren already reports them as
			// childless, so their single text child never appears as an item, only inside the
			// parent's label.
			if (isLeafNode(children))
				return null;
			return children;
		}

		@Override
		public Object getParent(Object element) {
			return Node.class.cast(element).getParentNode();
		}

		@Override
		public boolean hasChildren(Object element) {
			return hasNonTextChildren((Node) element);
		}
	}

	class DOMTreeLabelProvider implements ILabelProvider {
		private List<ILabelProviderListener> listeners = Lists.newArrayList();
		private Image leafNode;
		private Image nonLeaf;
		boolean preserveCase = true;

		public DOMTreeLabelProvider() {
			leafNode = ImageEnum.ICONE_BOLA_AMARELA.getImage();
			nonLeaf = ImageEnum.ICONE_BOLA_VERDE.getImage();
		}

		/**
		 * Changing the case mode sends a change event for this provider to each registered
		 * listener, so listening viewers can redraw their labels.
		 */
		public void setPreserveCase(boolean preserveCase) {
			this.preserveCase = preserveCase;
			LabelProviderChangedEvent event = new LabelProviderChangedEvent(this);
			int n = listeners.size();
			for (int i = 0; i < n; i++) {
				ILabelProviderListener ilpl = listeners.get(i);
				ilpl.labelProviderChanged(event);
			}
		}

		@Override
		public Image getImage(Object element) {
			return isLeafNode((Node) element) ? leafNode : nonLeaf;
		}

		@Override
		public String getText(Object element) {
			Node node = (Node) element;
			String text = getNodeName(node);
			NamedNodeMap map = node.getAttributes();
			// Only elements have an attribute map; text and other nodes return null and get just
			// their name. Example: <item id="3">x</item> is labelled <item>x</item> id="3".
			if (map != null)
				for (int i = 0; i < map.getLength(); i++) {
					Node attribute = map.item(i);
					text = text + " " + attribute.getNodeName() + "=\"" + attribute.getNodeValue() + "\"";
				}
			// With preserveCase off, the whole label is upper-cased, including text content and
			// attribute values.
			return preserveCase ? text : text.toUpperCase();
		}

		private String getNodeName(Node node) {
			// A text node's label is its own content, whitespace included, so indentation between
			// elements shows up as blank-looking items.
			if (node.getNodeType() == Node.TEXT_NODE)
				return node.getTextContent();
			Node[] children;
			if (isLeafNode(children = getChildNodes(node))) {
				// children is null only for a node with no children, which is drawn as <name/>.
				// Otherwise the leaf has exactly one text child, whose content is inlined between
				// the tags.
				if (children == null)
					return "<" + node.getNodeName() + "/>";
				else
					return "<" + node.getNodeName() + ">" + node.getChildNodes().item(0).getTextContent() + "</"
							+ node.getNodeName() + ">";
			} else
				return "<" + node.getNodeName() + ">";
		}

		@Override
		public void addListener(ILabelProviderListener listener) {
			listeners.add(listener);
		}

		@Override
		public void dispose() {
		}

		@Override
		public boolean isLabelProperty(Object element, String property) {
			return false;
		}

		@Override
		public void removeListener(ILabelProviderListener listener) {
			listeners.remove(listener);
		}
	}

	private boolean hasNonTextChildren(Node node) {
		return hasNonTextChildren(getChildNodes(node));
	}

	private boolean hasNonTextChildren(Node[] node) {
		return (!isLeafNode(node));
	}

	// A node is a leaf when it has no children or only a single text child
	private boolean isLeafNode(Node[] children) {
		// Example: <a>x</a> has one text child and is a leaf. <a><b/></a> has one element child
		// and is not a leaf. An indented <a> holding <b/> has three children, two of them
		// whitespace text nodes, and is not a leaf.
		return !(children != null && ((children.length != 1) || (children[0].getNodeType() != Node.TEXT_NODE)));
	}

	private boolean isLeafNode(Node node) {
		return isLeafNode(getChildNodes(node));
	}

	private Node[] getChildNodes(Node node) {
		// Returns null instead of an empty array when there are no children. isLeafNode and
		// getNodeName treat null as the childless case.
		if (!node.hasChildNodes())
			return null;

		NodeList list = node.getChildNodes();
		Node[] nodes = new Node[list.getLength()];

		for (int i = 0; i < list.getLength(); i++)
			nodes[i] = list.item(i);
		return nodes;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Visualização de XML");
	}
}

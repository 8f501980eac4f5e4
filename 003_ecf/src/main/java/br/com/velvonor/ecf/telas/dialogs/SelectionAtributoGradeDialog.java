/*
 * Modal dialog that lists grade attributes in a table and returns either one chosen attribute or,
 * in multi-selection mode, a list of them, optionally limited to one attribute type. Text typed in
 * the filter box reaches the filter object through a delayed binding, and the filter object's
 * change listener re-queries the service and resets the table input. Focusing the box or the table
 * reloads the list from the service, and double-click or OK copies the table selection into fields
 * that callers read through the getters after open returns.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.EntityManagerHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.services.AtributoGradeService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.produto.grade.AtributoGrade;
import br.com.velvonor.ecf.dominio.modelo.produto.grade.TipoAtributoGradeEnum;
import br.com.velvonor.ecf.telas.dialogs.cadastros.AtributoGradeDialog;
import br.com.velvonor.ecf.telas.filtros.AtributoGradeFilter;

import java.util.List;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.TableViewerColumnSorter;

public class SelectionAtributoGradeDialog extends VelvonorDialog {

	/**
	 * Filled only by okPressed in single mode; stays null on cancel or when OK is pressed with no
	 * row selected.
	 */
	private AtributoGrade atributoSelecionado;

	private TipoAtributoGradeEnum tipoAtributo;

	private List<AtributoGrade> atributosSelecionados;

	/**
	 * Serves both as the bound model for the filter box and as the viewer filter added to the
	 * table, so rows are narrowed by the service query and again by this filter.
	 */
	private AtributoGradeFilter filtro = new AtributoGradeFilter();

	private AtributoGradeService service;
	/**
	 * Current table input; every reload or filter query replaces it.
	 */
	private List<AtributoGrade> atributos;
	private TableViewer tvSelecao;
	/**
	 * Only the three-argument constructor sets this; it picks the SWT.MULTI table style and which
	 * result field okPressed fills.
	 */
	private boolean multiSelection = false;

	public SelectionAtributoGradeDialog() {
		// With a null list and type the table starts empty, and later reloads pass a null type to
		// the service.
		this(null, null);
	}

	public SelectionAtributoGradeDialog(List<AtributoGrade> atributos, TipoAtributoGradeEnum tipoAtributo) {
		setShellStyle(ShellHelper.getModalShell().getStyle());
		service = new AtributoGradeService();
		this.atributos = atributos;
		this.tipoAtributo = tipoAtributo;
	}

	public SelectionAtributoGradeDialog(List<AtributoGrade> atributos, TipoAtributoGradeEnum tipoAtributo, boolean multiSelection) {
		setShellStyle(ShellHelper.getModalShell().getStyle());
		service = new AtributoGradeService();
		this.atributos = atributos;
		this.tipoAtributo = tipoAtributo;
		this.multiSelection = multiSelection;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		GridLayout gridLayout = (GridLayout) container.getLayout();
		// Eight columns: the filter box spans seven, the new button takes the eighth, and the
		// table spans all eight.
		gridLayout.numColumns = 8;
		gridLayout.verticalSpacing = 4;

		Text txtFiltro = new Text(container, SWT.BORDER);
		txtFiltro.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 7, 1));
		// The listener registered here uses tvSelecao, which is only assigned further down in this
		// method.
		bindFiltro(filtro, txtFiltro);

		txtFiltro.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// Arrow down in the filter box moves focus to the table for keyboard selection.
				if (e.keyCode == SWT.ARROW_DOWN) {
					tvSelecao.getControl().setFocus();
				}
			}
		});

		txtFiltro.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				// Every focus gain replaces the table input with the service's result for the
				// current type.
				recarregarTabela();
			}
		});

		Button btnNovo = new Button(container, SWT.NONE);
		btnNovo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				AtributoGradeDialog dialog = new AtributoGradeDialog();
				if (dialog.open() == Window.OK) {
					// On cancel, pending entity manager changes from the register dialog are
					// reverted; on OK the viewer only re-renders its current input.
					tvSelecao.refresh();
				}else {
					EntityManagerHelper.revertChanges();
				}
			}
		});
		btnNovo.setImage(ImageEnum.ICONE_ADICIONAR.getImage());

		// SWT.MULTI only in multi mode; otherwise the table keeps single selection.
		tvSelecao = new TableViewer(container, SWT.FULL_SELECTION | SWT.BORDER | (multiSelection ? SWT.MULTI : SWT.WRAP));
		tvSelecao.setContentProvider(ArrayContentProvider.getInstance());
		Table table = tvSelecao.getTable();
		table.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				// Double-click confirms with the current selection, exactly like OK.
				okPressed();
			}
		});
		table.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				recarregarTabela();
			}
		});
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 8, 1));

		tvSelecao.addFilter(filtro);

		TableViewerColumn tvcNome = new TableViewerColumn(tvSelecao, SWT.NONE);
		TableColumn tblclmnNome = tvcNome.getColumn();
		// The sorter hooks the column header; getValue supplies the name as sort key.
		new TableViewerColumnSorter(tvcNome) {
			@Override
			protected Object getValue(Object o) {
				return ((AtributoGrade) o).getNome();
			}
		};
		tvcNome.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((AtributoGrade) element).getNome();
			}
		});
		tblclmnNome.setWidth(140);
		tblclmnNome.setText("Nome");

		TableViewerColumn tvcTipo = new TableViewerColumn(tvSelecao, SWT.NONE);
		new TableViewerColumnSorter(tvcTipo) {
			@Override
			protected Object getValue(Object o) {
				// Sorts and labels by the type's description, so every attribute needs a non-null
				// type.
				return ((AtributoGrade) o).getTipo().getDescricao();
			}
		};
		tvcTipo.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((AtributoGrade) element).getTipo().getDescricao();
			}
		});
		TableColumn tblclmnTipo = tvcTipo.getColumn();
		tblclmnTipo.setWidth(80);
		tblclmnTipo.setText("Tipo");
		
		// The initial input is the constructor list, which may be null; the first row is
		// preselected only when that list has entries.
		tvSelecao.setInput(atributos);
		tvSelecao.refresh();
		if (atributos != null && !atributos.isEmpty()) {
			tvSelecao.setSelection(new StructuredSelection(tvSelecao.getElementAt(0)));
		}
		txtFiltro.forceFocus();
		return container;
	}

	@Override
	protected void okPressed() {
		IStructuredSelection sel = (IStructuredSelection) tvSelecao.getSelection();
		if (multiSelection) {
			// In multi mode an empty selection yields an empty list, not null.
			atributosSelecionados = sel.toList();
		}else {
			// getFirstElement returns null when nothing is selected.
			atributoSelecionado = (AtributoGrade) sel.getFirstElement();
		}
		super.okPressed();
	}

	@Override
	protected Point getInitialSize() {
		return new Point(500, 450);
	}

	public AtributoGrade getAtributoGrade() {
		return atributoSelecionado;
	}
	
	public List<AtributoGrade> getAtributosSelecionados() {
		return atributosSelecionados;
	}	

	public void setAtributosSelecionados(List<AtributoGrade> atributosSelecionados) {
		this.atributosSelecionados = atributosSelecionados;
	}

	private void recarregarTabela() {
		// Needs tvSelecao already built and a non-null result from the service, since isEmpty is
		// called on it.
		atributos = service.findAllAtivosPorTipo(tipoAtributo);
		tvSelecao.setInput(atributos);
		tvSelecao.refresh();
		// getElementAt works on the filtered, sorted rows, so it can be null even when the list is
		// not empty.
		if (!atributos.isEmpty() && tvSelecao.getElementAt(0) != null) {
			tvSelecao.setSelection(new StructuredSelection(tvSelecao.getElementAt(0)));
		}
	}

	/*Realiza o bind do filtro com o campo de texto*/
	@SuppressWarnings("unchecked")
	private void bindFiltro(AtributoGradeFilter filter, Text txtFiltro) {
		DataBindingContext ctx = new DataBindingContext();
		IObservableValue<Object> searchTextObservable = PojoProperties.value("searchText").observe(filter);
		searchTextObservable.addValueChangeListener(event -> {
			// Queries with the box's raw text and the current type, then preselects the first
			// visible row and returns focus to the box.
			atributos = service.findAllFilter(txtFiltro.getText(), tipoAtributo);
			tvSelecao.setInput(atributos);
			tvSelecao.refresh();
			if (!atributos.isEmpty()) {
				tvSelecao.setSelection(new StructuredSelection(tvSelecao.getElementAt(0)));
			}
			txtFiltro.forceFocus();
		});
		// observeDelayed(150) pushes the text only after 150 ms without another Modify, so quickly
		// typing "abc" causes one query instead of three.
		ctx.bindValue(
				(IObservableValue) WidgetProperties.text(SWT.Modify).observeDelayed(150, txtFiltro),
				searchTextObservable, null, null);
	}

	@Override
	public String getTitleDialog() {
		return "Busca de atributos da grade";
	}

	@Override
	public String getMessageDialog() {
		// With a null type the brackets are dropped, leaving "Selecione um atributo  ou filtre
		// pelo nome" with a double space.
		return String.format("Selecione um atributo %s ou filtre pelo nome", tipoAtributo != null ? "[" + tipoAtributo.getDescricao() + "]" : ""); 
	}

	@Override
	public Image getImageDialog() {
		return ResourceManager.getPluginImage("grade/atributoGrade32.png");
	}

}

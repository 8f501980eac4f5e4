/*
 * A service picker that shows code and description in a filterable table. It also offers a button
 * that opens CadastroServicoDialog to register a new service. The list comes from the constructor,
 * or from ServicoViewModel.findAll for the logged company. Whenever the filter text or the table
 * gains focus, recarregarTabela queries it again, so services added through the button appear once
 * focus comes back. Key releases push the filter text into ServicoFilter and refresh the viewer.
 * OK or a double click stores the selected service for getServico.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.ServicoViewModel;
import br.com.velvonor.ecf.dominio.modelo.servico.Servico;
import br.com.velvonor.ecf.telas.filtros.ServicoFilter;

import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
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

public class SelectionServicoDialog extends VelvonorDialog {
	
	private Text txtFiltro;
	private Button btnAdicionar;
	private Table tableServico;
	private TableViewer tvServico;
	private TableColumn tblclmnCodigo;
	private TableViewerColumn tvcCodigo;
	private TableColumn tblclmnServico;
	private TableViewerColumn tvcServico;
	/**
	 * Replaced by each focus reload, so after the first reload it no longer holds the list the
	 * caller passed in.
	 */
	private List<Servico> servicos;
	private ServicoViewModel viewModel = new ServicoViewModel();
	private Servico servico;
	private ServicoFilter filter = new ServicoFilter();
	
	/**
	 * Leaves servicos null, so setInputTabela gives the viewer a null input and rows appear only
	 * after a focus reload.
	 */
	public SelectionServicoDialog() {
		
	}
	
	public SelectionServicoDialog(List<Servico> servicos) {
		this.servicos = servicos;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		// Replaces the superclass layout with two columns: the filter and the add button share the
		// first row, and the table spans both columns below them.
		area.setLayout(new GridLayout(2, false));
		
		txtFiltro = new Text(area, SWT.BORDER);
		txtFiltro.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		txtFiltro.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				filter.setSearchText(txtFiltro.getText());
				tvServico.refresh();
			}
		});
		// Reloading on focus keeps the filter attached, so the current search text still applies
		// to the freshly loaded list.
		txtFiltro.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				recarregarTabela();
			}
		});
		
		btnAdicionar = new Button(area, SWT.NONE);
		btnAdicionar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Nothing is refreshed here; a service registered in this dialog shows up when the
				// filter or table next gains focus and recarregarTabela queries again.
				CadastroServicoDialog dialog = new CadastroServicoDialog();
				dialog.open();
			}
		});
		btnAdicionar.setImage(ImageEnum.ICONE_ADICIONAR.getImage());
		
		tvServico = new TableViewer(area, SWT.BORDER | SWT.FULL_SELECTION);
		tvServico.setContentProvider(ArrayContentProvider.getInstance());
		tvServico.addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent event) {
				okPressed();
			}
		});
		tableServico = tvServico.getTable();
		tableServico.setHeaderVisible(true);
		tableServico.setLinesVisible(true);
		tableServico.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		// Because recarregarTabela selects the first row, gaining focus on the table also moves
		// the selection back to the top of the list.
		tableServico.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				recarregarTabela();
			}
		});
		
		tvcCodigo = new TableViewerColumn(tvServico, SWT.NONE);
		tvcCodigo.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// getCodigoServico must be non-null for every service, or rendering the row
				// throws.
				return ((Servico) element).getCodigoServico().toString();
			}
		});
		tblclmnCodigo = tvcCodigo.getColumn();
		tblclmnCodigo.setWidth(69);
		tblclmnCodigo.setText("Código");
		
		tvcServico = new TableViewerColumn(tvServico, SWT.NONE);
		tvcServico.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((Servico) element).getDescricao();
			}
		});
		tblclmnServico = tvcServico.getColumn();
		tblclmnServico.setWidth(222);
		tblclmnServico.setText("Serviço");

		tvServico.addFilter(filter);
		setInputTabela();
		
		return area;
	}
	
	@Override
	protected void okPressed() {
		// The selection is read before super.okPressed closes the dialog.
		servico = (Servico) SelectionHelper.getObject(tvServico.getSelection());
		super.okPressed();
	}
	
	/**
	 * The list is replaced only when it is non-null and empty. For example, an empty ArrayList
	 * from the caller is swapped for every service of the logged company, while a null list stays
	 * null.
	 */
	private void setInputTabela() {
		if (servicos != null && servicos.isEmpty()) {
			servicos = viewModel.findAll(EmpresaHelper.getEmpresaLogada());
		}
		tvServico.setInput(servicos);
		tvServico.refresh();
	}
	
	private void recarregarTabela() {
		servicos = viewModel.findAll(EmpresaHelper.getEmpresaLogada());
		tvServico.setInput(servicos);
		tvServico.refresh();
		// The list can be non-empty while the filter hides every row, and then getElementAt(0)
		// returns null; both checks are needed before building a selection.
		if (!servicos.isEmpty() && tvServico.getElementAt(0) != null) {
			tvServico.setSelection(new StructuredSelection(tvServico.getElementAt(0)));
		}
	}

	@Override
	protected Point getInitialSize() {
		return new Point(350, 450);
	}

	@Override
	public String getTitleDialog() {
		return "Serviços";
	}

	@Override
	public String getMessageDialog() {
		return "Selecione um serviço ou filtre pelo nome";
	}

	@Override
	public Image getImageDialog() {
		return null;
	}

	public Servico getServico() {
		return servico;
	}

	/**
	 * Lets callers set a service beforehand; okPressed overwrites it with the table selection.
	 */
	public void setServico(Servico servico) {
		this.servico = servico;
	}
}

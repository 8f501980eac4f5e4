/*
 * Lists cash registers (Caixa) in a sortable table and records the id of the one chosen. The
 * constructor fetches the list once, using only closed registers when isFechamento is true.
 * createDialogArea shows the list in six columns and preselects the first row. The OK button or a
 * double-click on the table runs okPressed, which stores the selected id as text in
 * caixaSelecionado for reading after the dialog closes.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.services.CaixaService;
import br.com.velvonor.ecf.dominio.modelo.caixa.Caixa;

import com.ibm.icu.text.DecimalFormat;

import java.math.BigDecimal;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.wb.swt.TableViewerColumnSorter;

public class SelecaoCaixaDialog extends VelvonorDialog {
	
	private TableViewer tvCaixa;
	/**
	 * Loaded in the constructor and not reloaded while the dialog is open.
	 */
	private List<Caixa> caixas;
	/**
	 * Id of the chosen Caixa as text; stays null if OK is pressed with no row selected.
	 */
	private String caixaSelecionado;
	
	/**
	 * Queries the service before any widget exists, so the rows are fixed at construction time.
	 */
	public SelecaoCaixaDialog(boolean isFechamento) {
		CaixaService service = new CaixaService();
		if(isFechamento) {
			caixas = service.findAllCaixaFechado();
		}else {
			caixas = service.findAll();
		}
	}

	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		container.setLayout(new GridLayout(1, false));
		this.tvCaixa = new TableViewer(container, SWT.BORDER | SWT.FULL_SELECTION | SWT.WRAP);
		this.tvCaixa.setContentProvider(ArrayContentProvider.getInstance());
		Table tableCaixa = this.tvCaixa.getTable();
	    // A double-click anywhere on the table confirms the current selection the same way the OK
	    // button does.
	    tableCaixa.addMouseListener(new MouseAdapter() {
	    	public void mouseDoubleClick(MouseEvent e) {
	    		okPressed();
			}
	    });
		tableCaixa.setLinesVisible(true);
		tableCaixa.setHeaderVisible(true);
		tableCaixa.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 8, 1));
		
		TableViewerColumn tvcNumero = new TableViewerColumn(tvCaixa, SWT.NONE);
		tvcNumero.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				// A missing id shows as a blank cell.
				if(element != null)
			    	return ((Caixa) element).getId() == null ? "" : ((Caixa) element).getId().toString();
				return "";
			   }
			});
		TableColumn tblclmnNumero = tvcNumero.getColumn();
		tblclmnNumero.setWidth(70);
		tblclmnNumero.setText("N° caixa");
		// Each TableViewerColumnSorter makes its column header sort the rows by the value that
		// getValue returns.
		new TableViewerColumnSorter(tvcNumero) {
	        @Override
	        protected Object getValue(Object o) {
	            return ((Caixa) o).getId();
	        }
	    };
	    
	    TableViewerColumn tvcDtAbertura = new TableViewerColumn(tvCaixa, SWT.CHECK);
		tvcDtAbertura.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				if(element != null)
			       return ((Caixa) element).getDataAbertura() == null ? "" : FormatterHelper.formatDataMask(((Caixa) element).getDataAbertura(), "dd/MM/yyyy HH:mm:ss");
				return "";
			   }
			});
		TableColumn tblclmnDtAbertura = tvcDtAbertura.getColumn();
		tblclmnDtAbertura.setWidth(130);
		tblclmnDtAbertura.setText("Dta abertura");
		new TableViewerColumnSorter(tvcDtAbertura) {
	        @Override
	        protected Object getValue(Object o) {
	            return ((Caixa) o).getDataAbertura();
	        }
	    };
		
	    TableViewerColumn tvcVlrAbertura = new TableViewerColumn(tvCaixa, SWT.NONE);
		tvcVlrAbertura.setLabelProvider(new ColumnLabelProvider() {
			   public String getText(Object element) {
			       // Formats with the ICU currency format of the default locale; a null value
			       // shows as blank.
			       return ((Caixa) element).getValorAbertura() == null ? "" :  DecimalFormat.getCurrencyInstance().format(((Caixa) element).getValorAbertura());
			   }
			});
		TableColumn tblclmnValorAbertura = tvcVlrAbertura.getColumn();
		tblclmnValorAbertura.setWidth(110);
		tblclmnValorAbertura.setText("Vlr. abertura");
		new TableViewerColumnSorter(tvcVlrAbertura) {
	        @Override
	        protected Object getValue(Object o) {
	            // A null opening value sorts as zero, so it falls among zero amounts instead of
	            // being compared as null.
	            return ((Caixa) o).getValorAbertura() == null ? BigDecimal.ZERO : ((Caixa) o).getValorAbertura();
	        }
	    };
	
	    TableViewerColumn tvcDtFechamento = new TableViewerColumn(tvCaixa, SWT.CHECK);
		tvcDtFechamento.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				if(element != null)
			       return ((Caixa) element).getDataFechamento() == null ? "" : FormatterHelper.formatDataMask(((Caixa) element).getDataFechamento(), "dd/MM/yyyy HH:mm:ss");
				  return "";
			 }
			});
		TableColumn tblclmnDtFechamento = tvcDtFechamento.getColumn();
		tblclmnDtFechamento.setWidth(130);
		tblclmnDtFechamento.setText("Dta fechamento");
		new TableViewerColumnSorter(tvcDtFechamento) {
	        @Override
	        protected Object getValue(Object o) {
	            return ((Caixa) o).getDataFechamento();
	        }
	    };
		
	    TableViewerColumn tvcVlrFechamento = new TableViewerColumn(tvCaixa, SWT.NONE);
		tvcVlrFechamento.setLabelProvider(new ColumnLabelProvider() {
			   public String getText(Object element) {
			       return ((Caixa) element).getValorFechamento() == null ? "" : DecimalFormat.getCurrencyInstance().format(((Caixa) element).getValorFechamento());
			   }
			});
		TableColumn tblclmnValorFechamento = tvcVlrFechamento.getColumn();
		tblclmnValorFechamento.setWidth(110);
		tblclmnValorFechamento.setText("Vlr. fechamento");
		new TableViewerColumnSorter(tvcVlrFechamento) {
	        @Override
	        protected Object getValue(Object o) {
	            // A null closing value sorts as zero, as in the opening-value column.
	            return ((Caixa) o).getValorFechamento() == null ? BigDecimal.ZERO : ((Caixa) o).getValorFechamento();
	        }
	    };
		
	    TableViewerColumn tvcUsuario = new TableViewerColumn(tvCaixa, SWT.NONE);
		tvcUsuario.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				if(element != null)
			       return ((Caixa) element).getUsuario() == null ? "" : ((Caixa) element).getUsuario().getNome();
				return "";
			}
		});
	    TableColumn tblclmnUsuario = tvcUsuario.getColumn();
	    tblclmnUsuario.setWidth(100);
	    tblclmnUsuario.setText("Usuário");
	    	new TableViewerColumnSorter(tvcUsuario) {
	        @Override
	        protected Object getValue(Object o) {
	            // A Caixa without a user sorts under the empty name, matching its blank cell.
	            return ((Caixa) o).getUsuario() == null ? "" : ((Caixa) o).getUsuario().getNome();
	        }
	     };
	    // setInput builds the rows from the list fetched in the constructor; refresh redraws them.
	    this.tvCaixa.setInput(caixas);
	    this.tvCaixa.refresh();
	    // Preselects the first row in viewer order, so pressing OK without clicking picks it; an
	    // empty list leaves nothing selected.
	    if(!caixas.isEmpty()) {
	    	tvCaixa.setSelection(new StructuredSelection(tvCaixa.getElementAt(0)));
	    }
		return container;
	} 

	@Override
	protected void okPressed() {
		// Reads only the first selected Caixa. With no selection, caixaSelecionado keeps its
		// earlier value, and the dialog closes with OK either way.
		IStructuredSelection sel = (IStructuredSelection) this.tvCaixa.getSelection();
		if(sel != null && sel.getFirstElement() != null) {
			Caixa caixa = (Caixa) sel.getFirstElement();
			setCaixaSelecionado(caixa.getId().toString());
		}
		super.okPressed();
	}
	
	@Override
	protected Point getInitialSize() {
		// Fixed initial size of 720 by 400 pixels, wide enough for the six column widths set
		// above.
		return new Point(720, 400);
	}

	@Override
	public String getTitleDialog() {
		return "Selecionar caixa";
	}

	@Override
	public String getMessageDialog() {
		return "Selecione o caixa através da tabela abaixo";
	}

	@Override
	public Image getImageDialog() {
		return null;
	}

	public String getCaixaSelecionado() {
		return caixaSelecionado;
	}

	public void setCaixaSelecionado(String caixaSelecionado) {
		this.caixaSelecionado = caixaSelecionado;
	}
}

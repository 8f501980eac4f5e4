/*
 * Gathers the filters for an issued-cheques report: an optional cheque account, a date range and a
 * status. The account comes from a list dialog over the company's accounts, and the clear button
 * drops it. The radio buttons update status as they are clicked. okPressed then copies the account
 * id and both picker values into plain fields read through the getters; it validates nothing and
 * always proceeds.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.services.ContaService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.conta.Conta;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;

import java.util.Date;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class ParametrosChequeEmitidosDialog extends VelvonorDialog {
	
	private Text txtConta;
	/**
	 * Starts as an empty Conta rather than null; the clear button sets it to null, and okPressed
	 * reads an id only from a non-null value.
	 */
	private Conta contaCheque = new Conta();
	/**
	 * Written only in okPressed from contaCheque; null when the account was cleared.
	 */
	private Long contaCheque_id;
	private Integer status = null;

	private Date dataInicial, dataFinal;
	private DateChooserComboAdapter dtInicial, dtFinal;

	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Button btnLimpar;

    @Override
	protected Control createDialogArea(Composite parent) {
    	Composite area = (Composite) super.createDialogArea(parent);

    	// Reuses the base area's GridLayout and widens it to four columns: the text spans two,
    	// followed by the search and clear buttons.
    	GridLayout gridLayout = (GridLayout) area.getLayout();
    	gridLayout.numColumns = 4;
    	setTituloSection("Conta cheque");
		
		txtConta = new Text(area, SWT.BORDER);
		// Disabled and read-only, so the account can only be set by the search button and cleared
		// by the clear button.
		txtConta.setEnabled(false);
		GridData gdTxtConta = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		gdTxtConta.widthHint = 161;
		txtConta.setLayoutData(gdTxtConta);
		txtConta.setEditable(false);
		
		Button btnSelecionarContaChq = formToolkit.createButton(area, "", SWT.NONE);
		btnSelecionarContaChq.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		btnSelecionarContaChq.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Each Conta is labelled as "id - descrição", and the list is filled from
				// getContasEmpresa on every click, so it shows the accounts as they are when
				// opened.
				ElementListSelectionDialog dialog = new ElementListSelectionDialog(ShellHelper.getModalShell(), new LabelProvider() {
					@Override
					public String getText(Object element) {
						return ((Conta)element).getId() + " - " + ((Conta)element).getDescricao();
					}
				});
				dialog.setTitle("Selecione uma conta");
				dialog.setElements(new ContaService().getContasEmpresa().toArray());
				// Only an OK result changes the account; the list dialog allows a single choice by
				// default, so getFirstResult is that choice.
				if(dialog.open() == Window.OK) {
					Conta contaSelecionada = (Conta) dialog.getFirstResult();
					setContaCheque(contaSelecionada);
					txtConta.setText(contaSelecionada.getCodigoDescricao());
				}
			}
		});
		btnSelecionarContaChq.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		
		btnLimpar = formToolkit.createButton(area, "", SWT.NONE);
		btnLimpar.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		btnLimpar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Clearing sets the account to null, which okPressed maps to a null
				// contaCheque_id.
				contaCheque = null;
				txtConta.setText("");
			}
		});
		btnLimpar.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		
		Section sctnPerodo = formToolkit.createSection(area, Section.TITLE_BAR);
		// Both sections span all four columns, so each sits on its own row below the account row.
		sctnPerodo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1));
		formToolkit.paintBordersFor(sctnPerodo);
		sctnPerodo.setText("Período");
		
		Composite composite = formToolkit.createComposite(sctnPerodo, SWT.NONE);
		formToolkit.paintBordersFor(composite);
		sctnPerodo.setClient(composite);
		composite.setLayout(new GridLayout(2, false));
		
		Label lblDataInicial = new Label(composite, SWT.NONE);
		lblDataInicial.setText("Data Inicial");
		
		dtInicial = new DateChooserComboAdapter(composite, SWT.BORDER, DateChooserComboAdapter.TipoDateChooser.INICIO);
		
		Label lblDataFinal = new Label(composite, SWT.NONE);
		lblDataFinal.setText("Data Final");
		
		dtFinal = new DateChooserComboAdapter(composite, SWT.BORDER, DateChooserComboAdapter.TipoDateChooser.FIM);
		dtFinal.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
			}
		});
		
		Section sctnStatus = formToolkit.createSection(area, Section.TITLE_BAR);
		sctnStatus.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 4, 1));
		formToolkit.paintBordersFor(sctnStatus);
		sctnStatus.setText("Status");
		
		Composite compositeStatus = formToolkit.createComposite(sctnStatus, SWT.NONE);
		formToolkit.paintBordersFor(compositeStatus);
		sctnStatus.setClient(compositeStatus);
		compositeStatus.setLayout(new GridLayout(3, false));
		
		Button btnTodos = new Button(compositeStatus, SWT.RADIO);
		btnTodos.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				status = null;
			}
		});
		btnTodos.setText("Todos");
		btnTodos.setSelection(true);
		new Label(compositeStatus, SWT.NONE);
		
		Button btnCompensados = new Button(compositeStatus, SWT.RADIO);
		btnCompensados.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				status = 1;
			}
		});
		btnCompensados.setText("Compensados");
		
		Button btnCancelados = new Button(compositeStatus, SWT.RADIO);
		btnCancelados.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				status = 2;
			}
		});
		btnCancelados.setText("Cancelados");
		new Label(compositeStatus, SWT.NONE);
		
		Button btnACompensar = new Button(compositeStatus, SWT.RADIO);
		btnACompensar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				status = 0;
			}
		});
		btnACompensar.setText("A Compensar");
    	
    	return area;
	}

    @Override
	protected void okPressed() {
    	
		// Copies the selection before the base okPressed runs; since nothing is checked, the
		// account id, the dates and the status may each be null when the caller reads them.
		setContaCheque_id(contaCheque != null ? contaCheque.getId() : null);
		setarData();
		getStatus();
		
		super.okPressed();
	}
    
    
    
    @Override
	protected Point getInitialSize() {
		return new Point(290, 381);
	}

	/**
	 * Copies the current picker values into the fields returned by getDataInicial and
	 * getDataFinal.
	 */
	private void setarData() {
		this.dataInicial = dtInicial.getValue();
		this.dataFinal = dtFinal.getValue();
	}

	public Conta getContaCheque() {
		return contaCheque;
	}

	public void setContaCheque(Conta contaCheque) {
		this.contaCheque = contaCheque;
	}
	
	public Long getContaCheque_id() {
		return contaCheque_id;
	}

	public void setContaCheque_id(Long contaCheque_id) {
		this.contaCheque_id = contaCheque_id;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public Date getDataInicial() {
		return dataInicial;
	}

	public void setDataInicial(Date dataInicial) {
		this.dataInicial = dataInicial;
	}

	public Date getDataFinal() {
		return dataFinal;
	}

	public void setDataFinal(Date dataFinal) {
		this.dataFinal = dataFinal;
	}

	@Override
	public String getTitleDialog() {
		return "Relatório de Cheques Emitidos";
	}

	@Override
	public String getMessageDialog() {
		return "Preencha os filtros para gerar o relatório";
	}

	@Override
	public Image getImageDialog() {
		return null;
	}
}

/*
 * Register dialog for one grade attribute: its name, a type chosen with three radio buttons, and a
 * table of values. A view model holds the attribute; the name is bound through data binding, the
 * radios write the type directly, and values are added or removed through the attribute's own
 * methods while the table observes its value list. When an existing attribute is linked to an
 * active grade, the type section and remove menu are disabled, new values are marked, a warning is
 * shown, and saving asks for extra confirmation. Save and deactivate delegate to the view model
 * and close the dialog only on an OK status.
 */
package br.com.velvonor.ecf.telas.dialogs.cadastros;

import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.AtributoGradeViewModel;
import br.com.velvonor.ecf.dominio.modelo.produto.grade.AtributoGrade;
import br.com.velvonor.ecf.dominio.modelo.produto.grade.TipoAtributoGradeEnum;
import br.com.velvonor.ecf.dominio.modelo.produto.grade.ValorAtributoGrade;
import br.com.velvonor.ecf.telas.editingSupport.CustomAbstractEditingSupport;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.list.IObservableList;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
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
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;

public class AtributoGradeDialog extends VelvonorCadastroDialog{
	/**
	 * Toolkit bound to the default display, used to create the sections and adapt their child
	 * widgets.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	protected DataBindingContext bindingContext;
	private AtributoGradeViewModel viewModel;
	/**
	 * Set only by the constructor that takes an existing attribute; a new attribute leaves it
	 * false.
	 */
	private boolean gradeAtivaViculada = false;
	
	private TableViewer tvValores;
	private Text txtNome;
	private Text txtValor;
	private Button radioButtonAmbos;
	private Button radioButtonColuna;
	private Button radioButtonLinha;
	
	public AtributoGradeDialog() {
		viewModel = new AtributoGradeViewModel();
		// createDialogArea calls getTipo().equals on this attribute, so its type must be non-null
		// before the area is built.
		viewModel.setAtributoGrade(new AtributoGrade());
	}
	
	public AtributoGradeDialog(AtributoGrade atributoGrade) {
		viewModel = new AtributoGradeViewModel();
		viewModel.setAtributoGrade(atributoGrade);
		// Computed once here and never refreshed while the dialog is open.
		gradeAtivaViculada = viewModel.isGradeAtivaVinculadoAtributo(viewModel.getAtributoGrade());
		// Deactivate is offered only for persisted attributes (non-null id) that no active grade
		// uses.
		setShowDesativar(viewModel.getAtributoGrade().getId() != null && !gradeAtivaViculada);
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		Composite container = new Composite(area, SWT.NONE);
		// Two columns, label then field; the sections span both.
		container.setLayout(new GridLayout(2, false));
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		Label lblNome = new Label(container, SWT.NONE);
		lblNome.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblNome.setText("Nome");

		txtNome = new Text(container, SWT.BORDER);
		txtNome.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		txtNome.setToolTipText("O nome do atributo da grade");
		txtNome.setTextLimit(80);

		Section sctnTipo = formToolkit.createSection(container, Section.TITLE_BAR);
		sctnTipo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		formToolkit.paintBordersFor(sctnTipo);
		sctnTipo.setText("Tipo");
		// Disabling the whole section keeps the type fixed while an active grade uses the
		// attribute.
		sctnTipo.setEnabled(!gradeAtivaViculada);
		
		Composite compositeTipo = formToolkit.createComposite(sctnTipo, SWT.NONE);
		formToolkit.paintBordersFor(compositeTipo);
		sctnTipo.setClient(compositeTipo);
		compositeTipo.setLayout(new GridLayout(3, false));
		
		radioButtonLinha = new Button(compositeTipo, SWT.RADIO);
		// Each radio starts selected only if it matches the model's current type.
		radioButtonLinha.setSelection(viewModel.getAtributoGrade().getTipo().equals(TipoAtributoGradeEnum.LINHA));
		radioButtonLinha.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(radioButtonLinha, true, true);
		radioButtonLinha.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// SWT also fires a selection event on the radio losing selection, so the check
				// ensures only the newly chosen button writes the type.
				if (radioButtonLinha.getSelection()) {
					viewModel.getAtributoGrade().setTipo(TipoAtributoGradeEnum.LINHA);
				}
			}
		});
		radioButtonLinha.setText("Linha");
		
		radioButtonColuna = new Button(compositeTipo, SWT.RADIO);
		radioButtonColuna.setSelection(viewModel.getAtributoGrade().getTipo().equals(TipoAtributoGradeEnum.COLUNA));
		radioButtonColuna.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(radioButtonColuna, true, true);
		radioButtonColuna.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (radioButtonColuna.getSelection()) {
					viewModel.getAtributoGrade().setTipo(TipoAtributoGradeEnum.COLUNA);
				}
			}
		});
		radioButtonColuna.setText("Coluna");
		
		radioButtonAmbos = new Button(compositeTipo, SWT.RADIO);
		radioButtonAmbos.setSelection(viewModel.getAtributoGrade().getTipo().equals(TipoAtributoGradeEnum.AMBOS));
		radioButtonAmbos.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(radioButtonAmbos, true, true);
		radioButtonAmbos.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (radioButtonAmbos.getSelection()) {
					viewModel.getAtributoGrade().setTipo(TipoAtributoGradeEnum.AMBOS);
				}
			}
		});
		radioButtonAmbos.setText("Ambos");
		
		Section sctnValores = formToolkit.createSection(container, Section.TITLE_BAR);
		sctnValores.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		formToolkit.paintBordersFor(sctnValores);
		sctnValores.setText("Valores");

		Composite compositeValores = formToolkit.createComposite(sctnValores, SWT.NONE);
		formToolkit.paintBordersFor(compositeValores);
		sctnValores.setClient(compositeValores);
		compositeValores.setLayout(new GridLayout(3, false));
		Label lblValor = new Label(compositeValores, SWT.NONE);
		lblValor.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblValor, true, true);
		lblValor.setText("Valor");

		txtValor = new Text(compositeValores, SWT.BORDER);
		txtValor.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		txtValor.setToolTipText("A descrição do valor do atributo");
		txtValor.setTextLimit(80);
		txtValor.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// Enter or Tab in the value box adds the value, the same as the add button.
				if (e.character == SWT.CR || e.character == SWT.TAB) {
					inserirValor();
				}
			}
		});
		formToolkit.adapt(txtValor, true, true);

		Button btnAdicionarValor = new Button(compositeValores, SWT.NONE);
		formToolkit.adapt(btnAdicionarValor, true, true);
		btnAdicionarValor.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				inserirValor();
			}
		});
		btnAdicionarValor.setImage(ImageEnum.ICONE_ADICIONAR.getImage());

		tvValores = new TableViewer(compositeValores, SWT.FULL_SELECTION | SWT.BORDER);
		tvValores.setContentProvider(ArrayContentProvider.getInstance());
		Table tableValores = tvValores.getTable();
		tableValores.setLinesVisible(true);
		tableValores.setHeaderVisible(true);
		// Spans all three columns below the label, field and button row.
		tableValores.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
		formToolkit.paintBordersFor(tableValores);
		TableViewerColumn tvcDescricao = new TableViewerColumn(tvValores, SWT.NONE);
		tvcDescricao.setLabelProvider(new ColumnLabelProvider(){
			@Override
			public String getText(Object element) {
				ValorAtributoGrade valorAtributo = (ValorAtributoGrade) element;
				return valorAtributo.getDescricao();
			}
		});
		tvcDescricao.setEditingSupport(new CustomAbstractEditingSupport<ValorAtributoGrade>(tvValores) {
			@Override
			protected void doSetValue(ValorAtributoGrade element, Object value) {
				// Skips null or unchanged input; doGetValue maps a null description to "", so the
				// equals call is safe.
				if (value != null && !doGetValue(element).equals(value)) {
					if (value.toString().isEmpty()) {
						MessageHelper.openError("A descrição do produto não pode ser vazia.");
						return;
					}
					// Inline edits allow up to 120 characters, while values typed in the field
					// above are capped at 80 by setTextLimit.
					if (value.toString().length() > 120) {
						MessageHelper.openError("A descrição do produto não pode ser maior que 120 caracteres.");
						return;
					}
					element.setDescricao((String) value);
				}
			}

			@Override
			protected Object doGetValue(ValorAtributoGrade element) {
				return element.getDescricao() == null ? "" : element.getDescricao();
			}
		});
		TableColumn tblclmnDescricao = tvcDescricao.getColumn();
		tblclmnDescricao.setWidth(300);
		tblclmnDescricao.setText("Descrição");

		Menu menu = new Menu(tableValores);
		tableValores.setMenu(menu);
		MenuItem mntmRemover = new MenuItem(menu, SWT.NONE);
		mntmRemover.setText("Remover");
		mntmRemover.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// SelectionHelper gives the selected value, or null when no row is selected, which
				// ends the action silently.
				ValorAtributoGrade valorAtributo = (ValorAtributoGrade) SelectionHelper.getObject(tvValores.getSelection());
				if (valorAtributo == null)  return;
				if (MessageHelper.openQuestionYesNo("Deseja remover o valor?") != IDialogConstants.YES_ID) return;
				// Removal goes through the attribute's own method, then refresh re-reads the
				// observed list.
				viewModel.getAtributoGrade().removerValorAtributo(valorAtributo);
				tvValores.refresh();
			}
		});
		mntmRemover.setImage(ImageEnum.ICONE_REMOVER.getImage());
		mntmRemover.setEnabled(!gradeAtivaViculada);
		
		// Must run after txtNome and tvValores exist, because the binding reads both.
		initDataBinding();
		
		setShowSalvar(true);
		
		if (gradeAtivaViculada) {
			setMessage("O atributo está vinculado a alguma grade ativa! Ao editar o atributo, as grades e produtos que utilizam este atributo serão modificadas", IMessageProvider.WARNING);
		}
		return area;
	}
	
	private void inserirValor() {
		// Blank text is ignored, so pressing Enter or Tab on an empty box adds nothing.
		if (txtValor == null || StringUtils.isBlank(txtValor.getText())) {
			return;
		}
		ValorAtributoGrade valorAtributo = new ValorAtributoGrade();
		valorAtributo.setAtributo(viewModel.getAtributoGrade());
		valorAtributo.setDescricao(txtValor.getText());
		// Flags values added while an active grade is linked to the attribute.
		valorAtributo.setInserindoAposVinculadoGrade(gradeAtivaViculada);
		viewModel.getAtributoGrade().adicionarValorAtributo(valorAtributo);
		tvValores.refresh();
		// Clears the box so the next value can be typed at once.
		txtValor.setText("");
	}
	
	@Override
	protected Point getInitialSize() {
		return new Point(450, 500);
	}
	
	@Override
	public String getTitleDialog() {
		return "Atributo da grade";
	}
	
	@Override
	public String getMessageDialog() {
		return "Cadastro de atributo da grade";
	}
	
	@Override
	public Image getImageDialog() {
		return ResourceManager.getPluginImage("grade/atributoGrade32.png");
	}

	@Override
	protected void salvarRegistro() {
		
		if (gradeAtivaViculada) {
			// Any answer other than Yes aborts before the view model is asked to save.
			if (MessageHelper.openQuestionWarnYesNo("O atributo está vinculado a alguma grade ativa. "
					+ "Ao editar o atributo, as grades e produtos que utilizam este atributo serão modificadas automaticamente.\n"+
					"ATENÇÃO: Esta ação não poderá ser desfeita posteriormente!\n\n"+
					"Deseja alterar o atributo mesmo assim?") != IDialogConstants.YES_ID) {
				return;
			}
		}
		// On a non-OK status the dialog stays open with the user's edits intact.
		if (viewModel.salvarRegistro().isOK()) {
			NotifierHelper.notifySuccess("Salvo com sucesso","O Atributo da grade foi salvo com sucesso");
			close();
		}
	}

	@Override
	protected void excluirDesativarRegistro() {
		// Closes only on an OK status; otherwise the dialog remains open.
		if (viewModel.excluirDesativarRegistro().isOK()) {
			NotifierHelper.notifySuccess("Desativado com sucesso","O Atributo da grade foi desativado com sucesso");
			close();
		}
	}
	
	@Override
	@SuppressWarnings("unchecked")
	protected DataBindingContext initDataBinding() {
		// Stored in the field rather than a local so subclasses and the base class can reach it.
		bindingContext = new DataBindingContext();
		IObservableValue<String> observeTextTxtNomeObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNome);
		IObservableValue<Object> nomeViewModelgetAtributoGradeObserveValue = PojoProperties.value("nome").observe(viewModel.getAtributoGrade());
		// Both strategies are null, so the defaults apply and the model's name is updated on every
		// Modify of the field.
		bindingContext.bindValue(observeTextTxtNomeObserveWidget, nomeViewModelgetAtributoGradeObserveValue, null, null);
		// Observes the value list of the attribute instance held by the view model at this moment.
		IObservableList<Object> databindValueValoresObserveDetailList = PojoProperties.list("valores").observe(viewModel.getAtributoGrade());
		// The observable list becomes the table input; ArrayContentProvider reads it as a
		// collection, and the refresh calls after adding or removing values re-read it.
		this.tvValores.setInput(databindValueValoresObserveDetailList);
		return bindingContext;
	}
}

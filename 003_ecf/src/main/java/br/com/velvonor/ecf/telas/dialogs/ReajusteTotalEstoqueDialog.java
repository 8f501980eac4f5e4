/*
 * Lets the user build a list of products with target stock quantities, then resets the stock of
 * every product: listed products get their entered quantity and all others get zero. Products come
 * in through the code field on Enter or through the search button, and both paths go through
 * adicionarProduto, which adds a row at quantity one or adds one to an existing row. The table
 * viewer shows the shared produtos list, and its quantities can be edited in place. On
 * confirmation, okPressed schedules a background job that calls the stock service once per
 * product, then reports the result and closes the dialog on the UI thread.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.internal.BigDecimalValueFormatter;
import br.com.velvonor.ecf.aplicacao.services.MovimentoEstoqueService;
import br.com.velvonor.ecf.aplicacao.services.ProdutoService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.telas.editingSupport.CustomAbstractEditingSupport;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.List;
import java.util.Optional;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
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
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.wb.swt.SWTResourceManager;

public class ReajusteTotalEstoqueDialog extends VelvonorDialog {
	
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Text txtProduto;
	private Text txtObservacoes;
	private Table tbProdutos;
	/**
	 * Default note for the stock changes. okPressed replaces it with the note field's text when
	 * that text is non-empty, and the job passes it to every reprocess call.
	 */
	private String observacao = "Reestruturação total de estoque";
	/**
	 * Rows the user has chosen, with at most one row per product as judged by Produto.equals. The
	 * table, the cell editor and the background job all read this same list.
	 */
	private List<ProdutoMovimentacao> produtos = Lists.newArrayList();
	private ProdutoService serviceProduto = new ProdutoService();
	private MovimentoEstoqueService movEstoqueService = new MovimentoEstoqueService();
	private TableViewer tvProdutos;

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(new GridLayout(3, false));
		
		Label lblData = new Label(area, SWT.NONE);
		lblData.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblData.setText("Data");
		
		// Date is fixed to today and disabled, so it is only displayed.
		DateChooserComboAdapter txtData = new DateChooserComboAdapter(area, DateChooserComboAdapter.TipoDateChooser.HOJE);
		txtData.setEnabled(false);
		// Empty label fills the third grid column, so the next label starts a new row.
		new Label(area, SWT.NONE);
		
		Label lblProduto = new Label(area, SWT.NONE);
		lblProduto.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblProduto, true, true);
		lblProduto.setText("Produto");
		
		txtProduto = new Text(area, SWT.BORDER);
		txtProduto.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		txtProduto.setMessage("Informe o código interno ou EAN e pressione Enter(↵) ou selecione o(s) produto(s) desejado!");
		txtProduto.addKeyListener(new KeyListener() {
			@Override
			public void keyReleased(KeyEvent e) {
			}
			
			@Override
			public void keyPressed(KeyEvent e) {
				// Both Enter keys trigger a lookup and blank text is ignored. adicionarProduto is
				// called with messages enabled, so a lookup that yields null warns the user and
				// selects the typed text for correction.
				if((e.keyCode == SWT.CR) || (e.keyCode == SWT.KEYPAD_CR)) {
					String codigoInternoOrEAN = String.valueOf(txtProduto.getText().trim());
					if(codigoInternoOrEAN != null && !codigoInternoOrEAN.isEmpty()) {
						Produto produto = serviceProduto.findByCodigoInternoOrEAN(codigoInternoOrEAN);
						adicionarProduto(produto, true);
					}
				}
			}
		});
		formToolkit.adapt(txtProduto, true, true);
		
		Button btnBuscarProduto = new Button(area, SWT.NONE);
		btnBuscarProduto.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A null or empty result means nothing was chosen. Each chosen product is added
				// without messages, so kits are skipped silently and a product that is already
				// listed gains one unit.
				List<Produto> openProdutosSelectionDialog = DialogHelper.openProdutoMultipleSelectionDialog(false);
				if (openProdutosSelectionDialog == null || openProdutosSelectionDialog.isEmpty()) return;
				for (Produto produto : openProdutosSelectionDialog) adicionarProduto(produto, false);
			}
		});
		btnBuscarProduto.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		formToolkit.adapt(btnBuscarProduto, true, true);
		
		Label lblObservacoes = new Label(area, SWT.NONE);
		lblObservacoes.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblObservacoes, true, true);
		lblObservacoes.setText("Observação");
		
		txtObservacoes = new Text(area, SWT.BORDER);
		txtObservacoes.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		// The note field starts with the default observacao.
		txtObservacoes.setText(this.observacao);
		formToolkit.adapt(txtObservacoes, true, true);
		
		this.tvProdutos = new TableViewer(area, SWT.BORDER | SWT.FULL_SELECTION);
		// ArrayContentProvider turns the list given by atualizarTabela into one row per
		// ProdutoMovimentacao.
		tvProdutos.setContentProvider(ArrayContentProvider.getInstance());
		
		tbProdutos = tvProdutos.getTable();
		tbProdutos.setLinesVisible(true);
		tbProdutos.setHeaderVisible(true);
		tbProdutos.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
		formToolkit.paintBordersFor(tbProdutos);
		
		TableViewerColumn tvcCodigoInterno = new TableViewerColumn(this.tvProdutos, SWT.NONE);
		TableColumn tblclmnCdInterno_1 = tvcCodigoInterno.getColumn();
		tvcCodigoInterno.setLabelProvider(new ColumnLabelProvider(){
			@Override
			public String getText(Object element) {
				return ((ProdutoMovimentacao) element).getProduto().getCodigoInterno();
			}
		});
		tblclmnCdInterno_1.setWidth(100);
		tblclmnCdInterno_1.setText("Cód. Interno");
		
		TableViewerColumn tvcEAN = new TableViewerColumn(this.tvProdutos, SWT.NONE);
		tvcEAN.setLabelProvider(new ColumnLabelProvider(){
			@Override
			public String getText(Object element) {
				return ((ProdutoMovimentacao) element).getProduto().getEanComercial();
			}
		});
		TableColumn tblclmnEan = tvcEAN.getColumn();
		tblclmnEan.setWidth(123);
		tblclmnEan.setText("EAN");
		
		TableViewerColumn tvcDescricao = new TableViewerColumn(this.tvProdutos, SWT.NONE);
		tvcDescricao.setLabelProvider(new ColumnLabelProvider(){
			@Override
			public String getText(Object element) {
				return ((ProdutoMovimentacao) element).getProduto().getDescricao();
			}
		});
		TableColumn tblclmnDescricao = tvcDescricao.getColumn();
		tblclmnDescricao.setWidth(407);
		tblclmnDescricao.setText("Descrição");
		
		TableViewerColumn tvcQtAtual = new TableViewerColumn(this.tvProdutos, SWT.NONE);
		tvcQtAtual.setLabelProvider(new ColumnLabelProvider(){
			@Override
			public String getText(Object element) {
				return new BigDecimalValueFormatter().format(((ProdutoMovimentacao) element).getProduto().getQuantidadeMinima());
			}
		});
		TableColumn tblclmnQtAtual = tvcQtAtual.getColumn();
		tblclmnQtAtual.setWidth(100);
		tblclmnQtAtual.setText("Qt. atual");
		
		TableViewerColumn tvcQtAtualizada = new TableViewerColumn(this.tvProdutos, SWT.NONE);
		tvcQtAtualizada.setLabelProvider(new ColumnLabelProvider(){
			@Override
			public String getText(Object element) {
				return new BigDecimalValueFormatter().format(((ProdutoMovimentacao) element).getQuantidadeNova());
			}
		});
		// Every row's new quantity is editable, and the editor starts from the formatted value
		// that doGetValue returns.
		tvcQtAtualizada.setEditingSupport(new CustomAbstractEditingSupport<ProdutoMovimentacao>(tvProdutos) {

			@Override
			protected boolean canEdit(Object element) {
				return true;
			}

			@Override
			protected void doSetValue(ProdutoMovimentacao element, Object value) {
				// The edit is dropped and the old quantity kept when the value is null, made only
				// of letters, a single listed symbol, negative, or unparseable. For example, "abc"
				// and "-1" leave the row unchanged, while "2,5" sets 2.5.
				if (value == null) return;
				if (Pattern.matches("[a-zA-Z]+", value.toString()) && value.toString().length() > 0) return;
				if (Pattern.matches("[!@#$%&*()_+=|<>?{}\\[\\]~-]", value.toString()) && value.toString().length() > 0) return;
				try {
					// The comma becomes a dot so that "3,75" parses as 3.75. A parse failure lands
					// in the empty catch, so the edit is simply ignored.
					String string = value.toString().replace(",", ".");
					BigDecimal valor = new BigDecimal(string);
					if (valor.compareTo(BigDecimal.ZERO) < 0) return; 
					element.setQuantidadeNova(valor);
				} catch (Exception e) {}
			}

			@Override
			protected Object doGetValue(ProdutoMovimentacao element) {
				// Uses the same formatter as the column label, so the editor opens with the text
				// the user sees.
				return new BigDecimalValueFormatter().format(element.getQuantidadeNova());
			}
		});
		TableColumn tblclmnQtAtualizada = tvcQtAtualizada.getColumn();
		tblclmnQtAtualizada.setWidth(100);
		tblclmnQtAtualizada.setText("Qt. Atualizada");
		
		Label lblTodosOsProdutos = new Label(area, SWT.NONE);
		lblTodosOsProdutos.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		lblTodosOsProdutos.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.BOLD | SWT.ITALIC));
		formToolkit.adapt(lblTodosOsProdutos, true, true);
		lblTodosOsProdutos.setText("Todos os produtos não informados terão seu estoque zerado!");

		// Focus starts on the code field so entry can begin at once.
		txtProduto.forceFocus();

		tvProdutos.refresh();
		
		removeDefaultButtonOk();

		return area;
	}
	
	/**
	 * Adds one unit of the product: it raises an existing row's quantity or adds a new row at one.
	 * A null product only warns and selects the text when showMessage is true. Kits are refused
	 * either way, with a warning only when showMessage is true. Example: entering the same code
	 * three times gives one row with quantity 3.
	 */
	private void adicionarProduto(Produto produto, boolean showMessage) {
		if (produto == null) {
			if (showMessage) {
				NotifierHelper.notifyWarn("Atenção!", "Código do produto não encontrado!. Verifique se o código informado está cadastrado.");
				txtProduto.selectAll();
			}
			return;
		}
		if(produto.isKitProduto()) {
			if (showMessage) NotifierHelper.notifyWarn("Atenção!", "Não é possível realizar entrada de kit de produtos.");
			txtProduto.setText("");
			txtProduto.forceFocus();
			return;
		}
		// Matching by Produto.equals makes a re-entered product find its existing row instead of
		// adding a duplicate.
		Optional<ProdutoMovimentacao> produtoMovimentacao = produtos.stream().filter(prod -> prod.getProduto().equals(produto)).findFirst();
		if (produtoMovimentacao.isPresent()) produtoMovimentacao.get().setQuantidadeNova(produtoMovimentacao.get().getQuantidadeNova().add(BigDecimal.ONE));
		else produtos.add(new ProdutoMovimentacao(produto, BigDecimal.ONE));
		atualizarTabela();
		txtProduto.setText("");
		txtProduto.forceFocus();
	}

	/**
	 * Sets the same list again and refreshes, so both new rows and changed quantities appear.
	 */
	private void atualizarTabela() {
		tvProdutos.setInput(produtos);
		tvProdutos.refresh();
	}

	@Override
	protected void okPressed() {
		String txt = txtObservacoes.getText();
		// An empty field keeps the previous note, so clearing it falls back to the default text.
		if (!StringUtils.isEmpty(txt)) observacao = txt;
		// Nothing happens unless the Yes/No question returns YES_ID.
		if (MessageHelper.openQuestionYesNo("Todos os produtos serão alterados para a nova quantidade informada, deseja realmente prosseguir?") != IDialogConstants.YES_ID) return;
		
		Job jobEstoque = new Job("Reajustando o estoque de todos os produtos...") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				monitor.setTaskName("Buscando produtos não informados para zeramento");
				List<Produto> allProdutos = serviceProduto.findAllWithNoRevert();
				// The progress total is the product count, and each product adds one tick.
				monitor.beginTask("Reprocessando estoque de produtos", allProdutos.size());

				// Each product from findAllWithNoRevert gets exactly one reprocess call, with its
				// listed quantity if it is in produtos and zero otherwise. Example: with A listed
				// at 5 and all products A, B and C, the result is A=5, B=0, C=0.
				for (Produto prodMov: allProdutos) {
					
					Optional<ProdutoMovimentacao> mov = produtos.stream().filter(prod -> prod.getProduto().equals(prodMov)).findFirst();
					if(mov.isPresent()) movEstoqueService.reprocessarEstoqueProduto(mov.get().getProduto(), mov.get().getQuantidadeNova(), observacao);
					else movEstoqueService.reprocessarEstoqueProduto(prodMov, BigDecimal.ZERO, observacao);
					monitor.worked(1);
				}
				// The listener below picks the message from this result.
				return Status.OK_STATUS;
			}
		};
		
		jobEstoque.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				// done is not guaranteed to run on the UI thread. syncExec moves the notifications
				// and close() onto the display thread, where SWT widgets must be used. The dialog
				// closes on success and on error.
				Display.getDefault().syncExec(new Runnable() {
					@Override
					public void run() {
						if (event.getResult().isOK()) NotifierHelper.notifySuccess("Sucesso", "Reprocessamento de estoque efetuado com sucesso");
						else NotifierHelper.notifyErro("Ocorreu um erro no processamento.");
						close();
					}
				});
			}
		});
		// Marks the job as user-initiated, so the Eclipse job framework shows its progress to the
		// user.
		jobEstoque.setUser(true);
		jobEstoque.schedule();
	}

	@Override
	protected Point getInitialSize() {
		return new Point(873, 532);
	}

	@Override
	public String getTitleDialog() {
		return "Reajuste total de estoque";
	}

	@Override
	public String getMessageDialog() {
		return "";
	}

	@Override
	public Image getImageDialog() {
		return null;
	}
	
	/**
	 * Pairs a product with the quantity it should hold after the reset. Rows are looked up by
	 * product alone through stream filters, not through this class's equals.
	 */
	public class ProdutoMovimentacao {
		
		private Produto produto;
		private BigDecimal quantidadeNova;
		
		public ProdutoMovimentacao(Produto produto, BigDecimal quantidadeNova) {
			this.produto = produto;
			this.quantidadeNova = quantidadeNova;
		}

		public Produto getProduto() {
			return produto;
		}

		public void setProduto(Produto produto) {
			this.produto = produto;
		}

		public BigDecimal getQuantidadeNova() {
			return quantidadeNova;
		}

		public void setQuantidadeNova(BigDecimal quantidadeNova) {
			this.quantidadeNova = quantidadeNova;
		}
		
		/**
		 * The hash combines the owning dialog, the product and the current quantity, matching the
		 * fields that equals compares.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + getOuterType().hashCode();
			result = prime * result + ((produto == null) ? 0 : produto.hashCode());
			result = prime * result + ((quantidadeNova == null) ? 0 : quantidadeNova.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			ProdutoMovimentacao other = (ProdutoMovimentacao) obj;
			if (!getOuterType().equals(other.getOuterType()))
				return false;
			if (produto == null) {
				if (other.produto != null)
					return false;
			} else if (!produto.equals(other.produto))
				return false;
			if (quantidadeNova == null) {
				if (other.quantidadeNova != null)
					return false;
			} else if (!quantidadeNova.equals(other.quantidadeNova))
				return false;
			return true;
		}

		private ReajusteTotalEstoqueDialog getOuterType() {
			return ReajusteTotalEstoqueDialog.this;
		}
	}
}

/*
 * Dialog that searches an external product catalog through VelvonorApi, shows the results in a
 * sortable, filtered table and lets the user pick one product whose EAN is not yet registered
 * locally. Pressing Enter (or Tab with text) in the filter field calls buscarProdutos. That method
 * refreshes the remaining-query count, rejects filters shorter than three characters and runs the
 * API call in a background Job. The Job parses the JSON with Gson into the shared lista field, and
 * a job-done listener switches to the UI thread to fill the table and stop the animation.
 * okPressed accepts a choice only if queries remain, a row is selected and the EAN is not found by
 * ProdutoService. The caller then reads it from getProdutoSelecionado.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.api.VelvonorApi;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.services.HistoricoIntegracaoProdutoService;
import br.com.velvonor.ecf.aplicacao.services.ProdutoService;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.dominio.modelo.produto.integracaoGtech.ProdutoIntegracaoGtech;
import br.com.velvonor.ecf.telas.filtros.ProdutoFilter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;
import org.eclipse.wb.swt.TableViewerColumnSorter;

public class BuscaProdutoIntegracaoGtechDialog extends VelvonorDialog {
	
	/**
	 * Viewer filter attached to the table in createDialogArea; the local variable of the same name
	 * in buscarProdutos shadows it.
	 */
	private ProdutoFilter filtro = new ProdutoFilter();
	private TableViewer tvProdutos;
	private Text txtFiltro;
	
	/**
	 * Set only when okPressed passes all its checks, so it stays null if the dialog is cancelled.
	 */
	private ProdutoIntegracaoGtech produtoSelecionado;
	
	private ProdutoService prodService = new ProdutoService();
	private Label lblRestamConsultas;
	private HistoricoIntegracaoProdutoService serviceHistorico = new HistoricoIntegracaoProdutoService();
	/**
	 * Remaining query count, cached by consultasRestantes and unboxed in okPressed, so it must be
	 * loaded before the table can trigger okPressed.
	 */
	private Long quantidade;
	/**
	 * Written by the background Job thread and read on the UI thread in the job-done callback.
	 */
	private List<ProdutoIntegracaoGtech> lista;
	private Label lblEncontradosResultados;
	private AnimatedGif gif;
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		GridLayout gridLayout = (GridLayout) container.getLayout();
		gridLayout.numColumns = 3;
		gridLayout.verticalSpacing = 4;
		
		txtFiltro = new Text(container, SWT.BORDER);
		txtFiltro.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// Because && binds tighter than ||, Enter always starts a search, while Tab does
				// so only with non-empty text. An empty Enter is then rejected by the length check
				// in buscarProdutos.
				if (e.character == SWT.CR || e.character == SWT.TAB
						&& txtFiltro.getText() != null && !txtFiltro.getText().isEmpty()) {
					buscarProdutos();
				}
			}
		});
		txtFiltro.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		txtFiltro.setMessage("Digite o nome do produto ou código de barras e pressione enter para buscar");
		txtFiltro.forceFocus();
		
		// Animated while a search runs and stopped in the job-done callback.
		gif = new AnimatedGif(container, SWT.NONE);
		GridData gd_gif = new GridData(SWT.LEFT,SWT.CENTER, false, false, 1, 1);
		gd_gif.verticalIndent = 10;
		gd_gif.widthHint = 39;
		gd_gif.heightHint = 26;
		gif.setLayoutData(gd_gif);
		
		lblRestamConsultas = new Label(container, SWT.CENTER);
		lblRestamConsultas.setFont(SWTResourceManager.getFont("Times New Roman", 11, SWT.BOLD));
		GridData gdLblRestamConsultas = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdLblRestamConsultas.widthHint = 171;
		lblRestamConsultas.setLayoutData(gdLblRestamConsultas);

		/*
		 * DEFINIÇÃO DA TABELA
		 */
		tvProdutos = new TableViewer(container, SWT.WRAP | SWT.BORDER | SWT.FULL_SELECTION);
		tvProdutos.setContentProvider(ArrayContentProvider.getInstance());
		Table tableProdutos = tvProdutos.getTable();
		// Enter, Tab or a double-click on a row all confirm the selection through the same checks
		// in okPressed.
		tableProdutos.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				if (e.character == SWT.CR || e.character == SWT.TAB) {
					okPressed();
				}
			}
		});
		tableProdutos.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				okPressed();
			}
		});
		tableProdutos.setLinesVisible(true);
		tableProdutos.setHeaderVisible(true);
		tableProdutos.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
		tvProdutos.addFilter(filtro);
		
		/*
		 * CODIGO DE BARRAS
		 */
		TableViewerColumn tvcEan = new TableViewerColumn(tvProdutos, SWT.NONE);
		// Each column pairs a label provider and a sorter that read the same getter, so the sort
		// order matches what is displayed.
		TableColumn tblclmnCdigoInterno = tvcEan.getColumn();
		new TableViewerColumnSorter(tvcEan) {
			@Override
			protected Object getValue(Object o) {
				ProdutoIntegracaoGtech prod = (ProdutoIntegracaoGtech) o;
				return prod.getEan();
			}
		};
		tvcEan.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ProdutoIntegracaoGtech prod = (ProdutoIntegracaoGtech) element;
				return prod.getEan();
			}
		});
		tblclmnCdigoInterno.setWidth(115);
		tblclmnCdigoInterno.setText("EAN (Cód. de barras)");

		/*
		 * Descricao
		 */
		TableViewerColumn tvcDescricao = new TableViewerColumn(tvProdutos, SWT.NONE);
		new TableViewerColumnSorter(tvcDescricao) {
			@Override
			protected Object getValue(Object o) {
				ProdutoIntegracaoGtech prod = (ProdutoIntegracaoGtech) o;
				return prod.getDescricao();
			}
		};
		tvcDescricao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ProdutoIntegracaoGtech prod = (ProdutoIntegracaoGtech) element;
				return prod.getDescricao();
			}
		});
		TableColumn tblclmnDescrio = tvcDescricao.getColumn();
		tblclmnDescrio.setWidth(300);
		tblclmnDescrio.setText("Descrição");
		
		/*
		 * NCM
		 */
		TableViewerColumn tvcNcm = new TableViewerColumn(tvProdutos, SWT.NONE);
		tvcNcm.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ProdutoIntegracaoGtech prod = (ProdutoIntegracaoGtech) element;
				return prod.getNcm();
			}
		});
		new TableViewerColumnSorter(tvcNcm) {
			@Override
			protected Object getValue(Object o) {
				ProdutoIntegracaoGtech prod = (ProdutoIntegracaoGtech) o;
				return prod.getNcm();
			}
		};
		TableColumn tblclmnNcm = tvcNcm.getColumn();
		tblclmnNcm.setWidth(70);
		tblclmnNcm.setText("NCM");
		
		/*
		 * UNIDADE
		 */
		TableViewerColumn tvcUnidade = new TableViewerColumn(tvProdutos, SWT.NONE);
		tvcUnidade.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ProdutoIntegracaoGtech prod = (ProdutoIntegracaoGtech) element;
				return prod.getUnidade();
			}
		});
		new TableViewerColumnSorter(tvcUnidade) {
			@Override
			protected Object getValue(Object o) {
				ProdutoIntegracaoGtech prod = (ProdutoIntegracaoGtech) o;
				return prod.getUnidade();
			}
		};
		TableColumn tblclmnUnidade = tvcUnidade.getColumn();
		tblclmnUnidade.setWidth(80);
		tblclmnUnidade.setText("Und.");

		/*
		 * MARCA
		 */
		TableViewerColumn tvcMarca = new TableViewerColumn(tvProdutos, SWT.NONE);
		tvcMarca.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ProdutoIntegracaoGtech prod = (ProdutoIntegracaoGtech) element;
				return prod.getMarca();
			}
		});
		new TableViewerColumnSorter(tvcMarca) {
			@Override
			protected Object getValue(Object com) {
				ProdutoIntegracaoGtech prod = (ProdutoIntegracaoGtech) com;
				String marca = prod.getMarca();
				// A missing brand sorts as an empty string rather than as null.
				return marca != null ? marca : "";
			}
		};
		TableColumn tblclmnMarca = tvcMarca.getColumn();
		tblclmnMarca.setWidth(120);
		tblclmnMarca.setText("Marca");
		
		/*
		 * DEPARTAMENTO
		 */
		TableViewerColumn tvcDepartamento = new TableViewerColumn(tvProdutos, SWT.NONE);
		tvcDepartamento.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ProdutoIntegracaoGtech prod = (ProdutoIntegracaoGtech) element;
				return prod.getDepartamento();
			}
		});
		new TableViewerColumnSorter(tvcDepartamento) {
			@Override
			protected Object getValue(Object o) {
				ProdutoIntegracaoGtech prod = (ProdutoIntegracaoGtech) o;
				return prod.getDepartamento();
			}
		};
		TableColumn tblclmnDepartamento = tvcDepartamento.getColumn();
		tblclmnDepartamento.setWidth(120);
		tblclmnDepartamento.setText("Departamento");
		
		/*
		 * FOTO
		 */
		TableViewerColumn tvcFoto = new TableViewerColumn(tvProdutos, SWT.NONE);
		tvcFoto.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ProdutoIntegracaoGtech prod = (ProdutoIntegracaoGtech) element;
				return prod.isFoto() ? "Sim" : "Não";
			}
		});
		new TableViewerColumnSorter(tvcFoto) {
			@Override
			protected Object getValue(Object o) {
				ProdutoIntegracaoGtech prod = (ProdutoIntegracaoGtech) o;
				// Photo availability sorts by its displayed text, "Sim" or "Não".
				return prod.isFoto() ? "Sim" : "Não";
			}
		};
		TableColumn tblclmnFoto = tvcFoto.getColumn();
		tblclmnFoto.setWidth(40);
		tblclmnFoto.setText("Foto");

		
		/*
		 *  Label inferior
		 */
		lblEncontradosResultados = new Label(container, SWT.NONE);
		lblEncontradosResultados.setFont(SWTResourceManager.getFont("Times New Roman", 10, SWT.BOLD));
		lblEncontradosResultados.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 3, 1));
		lblEncontradosResultados.setText("");
		
		// Loads quantidade and its label before the table can call okPressed, which would fail
		// unboxing a null count.
		consultasRestantes();
		
		removeDefaultButtonOk();
		
		return container;
	}
	
	@Override
	protected void okPressed() {
		// The query limit is checked before the selection, so with no queries left even a valid
		// selection is refused and focus returns to the filter.
		if(quantidade <= 0) {
			NotifierHelper.notifyErro("Consultas", "Você não possui mais consultas para o dia de hoje");
			txtFiltro.forceFocus();
			return;
		}
		ProdutoIntegracaoGtech produto = (ProdutoIntegracaoGtech) SelectionHelper.getObject(tvProdutos.getSelection());
		
		if(produto == null) {
			NotifierHelper.notifyWarn("Seleção", "Selecione um produto!");
			return;
		}
		
		// A product already stored locally with this EAN is refused, and the dialog stays open for
		// another choice.
		Produto prod = prodService.findByEan(produto.getEan());
		if(prod != null) {
			NotifierHelper.notifyWarn("EAN já cadastrado", "Produto com EAN " + produto.getEan() + " já está cadastrado!");
			return;
		}
		
		this.produtoSelecionado = produto;
		
		// Reached only after every check passes; the parent then closes the dialog, and
		// produtoSelecionado already holds the choice.
		super.okPressed();
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		newShell.setText("Produtos");
		super.configureShell(newShell);
	}
	
	private void buscarProdutos() {
		// The count is re-read on every search so that a later okPressed compares against a fresh
		// value.
		consultasRestantes();
		// The isEmpty test is covered by the length test: "ab" is rejected and "abc" proceeds.
		if(txtFiltro.getText().isEmpty() || txtFiltro.getText().length() < 3){
			NotifierHelper.notifyWarn("Filtro", "Informe pelo menos 3 caracteres para busca");
			txtFiltro.forceFocus();
			return;
		}
		
		// Copied into a final local so the Job's anonymous class can capture the text; widgets
		// must not be read from the Job thread.
		final String filtro = txtFiltro.getText();
		
		gif.animate();
		
		// Runs off the UI thread so the dialog stays responsive; it hands its result back only
		// through lista.
		Job job = new Job("Buscando produtos...") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				Gson gson = new Gson();
				Type type = new TypeToken<List<ProdutoIntegracaoGtech>>(){}.getType();
				List<ProdutoIntegracaoGtech> encontrados = null;
				try {
					VelvonorApi api = new VelvonorApi();
					String result = api.buscarProdutoIntegracao(filtro);
					// If the API returns null or an empty body, Gson gives null here, so an empty
					// list is used instead.
					encontrados = gson.fromJson(result, type);
				} finally {
					// The finally block leaves lista non-null even when the call or parsing
					// throws. The exception still ends the Job, but the done callback then shows
					// an empty table.
					lista = encontrados != null ? encontrados : new ArrayList<ProdutoIntegracaoGtech>();
				}
				return Status.OK_STATUS;
			}
		};
		job.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				// done is not called on the UI thread, so widget updates are posted through
				// asyncExec.
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						lblEncontradosResultados.setText("Resultados encontratos:  "+ lista.size());
						tvProdutos.setInput(lista);
						tvProdutos.refresh();
						gif.stop();
					}
				});
			}
		});
		// Marks the Job as user-initiated for the Eclipse progress reporting.
		job.setUser(true);
		job.schedule();
	}
	
	private void consultasRestantes() {
		// The service value is both cached for okPressed and shown to the user.
		quantidade = serviceHistorico.getQuantidadRestante();
		lblRestamConsultas.setText("Restam "+quantidade.toString()+" consultas.");
	}

	@Override
	protected Point getInitialSize() {
		return new Point(900, 530);
	}
	
	@Override
	public String getTitleDialog() {
		return "Busca/Importação de produtos";
	}
	@Override
	public String getMessageDialog() {
		return "Digite o nome do produto ou código de barras e pressione enter para buscar";
	}
	@Override
	public Image getImageDialog() {
		return ResourceManager.getPluginImage("produto/produto32.png");
	}
	
	/**
	 * Null unless okPressed accepted a product; the caller should read it after the dialog returns
	 * OK.
	 */
	public ProdutoIntegracaoGtech getProdutoSelecionado() {
		return produtoSelecionado;
	}
}

/*
 * Shows a dialog where the user picks a bank return file, processes it in a background
 * ProcessarArquivoRetornoJob, and lists the matched boletos in two tabs. When the job finishes,
 * its two result lists are filtered on the UI thread into boletosValidos ("Liquidados" tab) and
 * boletosInvalidos ("Não liquidados" tab), and a notification reports the counts. Pressing OK
 * requires the file picker to have been opened first. Callers then read the two filtered lists
 * through the getters.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.utils.Pair;
import br.com.velvonor.ecf.dominio.modelo.boleto.BoletoGerado;
import br.com.velvonor.ecf.telas.jobs.boleto.ProcessarArquivoRetornoJob;
import br.com.velvonor.ecf.telas.notifier.cache.ImageCache;
import br.com.velvonor.remessaRetorno.common.BoletoRetorno;

import com.google.common.collect.Lists;
import com.ibm.icu.text.DecimalFormat;

import java.io.File;
import java.util.List;

import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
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
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.wb.swt.ResourceManager;

public class ImportarArquivoRetornoDialog extends VelvonorDialog {
	/**
	 * Toolkit on the default display, used only to adapt the tab folder and paint borders for it,
	 * its page composites and the tables.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Text txtDiretorio;
	/**
	 * Path returned by the file picker; null after a cancel, which the button listener checks
	 * before using it.
	 */
	protected String arquivo = "";
	/**
	 * Kept as a field because okPressed treats a non-null value as proof that the picker has been
	 * opened at least once.
	 */
	protected FileDialog dialog;
	private TableViewer tvBoletosLiquidados;
	private TableViewer tvBoletosNaoLiquidados;
	private TabFolder tabFolder;

	/**
	 * Raw lists from the job, replaced whole on each completed run; they can contain pairs with a
	 * null BoletoGerado.
	 */
	private List<Pair<BoletoGerado, BoletoRetorno>> listaBoletos = Lists.newArrayList();
	private List<Pair<BoletoGerado, BoletoRetorno>> listaOutrosInfoBoletos = Lists.newArrayList();

	/**
	 * Filtered lists that feed the two tables and the public getters; each job completion rebuilds
	 * them as new objects.
	 */
	private List<Pair<BoletoGerado, BoletoRetorno>> boletosValidos = Lists.newArrayList();
	private List<Pair<BoletoGerado, BoletoRetorno>> boletosInvalidos = Lists.newArrayList();

	@Override
	protected Control createDialogArea(Composite parent) {
		setTextoOk("Baixar");
		setImagemOk(ImageEnum.ICONE_RELATORIO.getImage());
		Composite containerPrincipal = (Composite) super.createDialogArea(parent);
		// Three columns hold the label, the path field and the picker button; the tab folder below
		// spans all three.
		containerPrincipal.setLayout(new GridLayout(3, false));
		containerPrincipal.setLayoutData(new GridData(GridData.FILL_BOTH));

		Label lblArquivo = new Label(containerPrincipal, SWT.NONE);
		lblArquivo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblArquivo.setText("Arquivo");

		txtDiretorio = new Text(containerPrincipal, SWT.BORDER);
		// Disabled so the path can only come from the picker, keeping txtDiretorio and arquivo in
		// step.
		txtDiretorio.setEnabled(false);
		txtDiretorio.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		Button btnSelecionarDiretorio = new Button(containerPrincipal, SWT.NONE);
		btnSelecionarDiretorio.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		btnSelecionarDiretorio.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				arquivo = openDialogArquivo();
				// A cancelled picker returns null, so the previous file, tables and lists stay as
				// they were.
				if (arquivo == null || arquivo.isEmpty()) {
					return;
				} else {
					txtDiretorio.setText(arquivo);
					// Only schedules the job; the tables and lists change later, when the job's
					// done listener runs on the UI thread.
					buscarBoletosArquivoRetorno(arquivo);

					if (boletosValidos.isEmpty()) {
						// Index 1 is the second TabItem created below, "Não liquidados".
						tabFolder.setSelection(1);
					}
				}
			}
		});
		btnSelecionarDiretorio.setImage(ResourceManager.getPluginImage("funcoes/folder16.png"));

		tabFolder = new TabFolder(containerPrincipal, SWT.NONE);
		tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
		formToolkit.adapt(tabFolder);
		formToolkit.paintBordersFor(tabFolder);

		TabItem tbtmBoletosLiquidados = new TabItem(tabFolder, SWT.NONE);
		tbtmBoletosLiquidados.setText("Liquidados");
		tbtmBoletosLiquidados.setImage(ImageEnum.ICONE_OK.getImage());

		Composite compositeLiquidados = new Composite(tabFolder, SWT.NONE);
		tbtmBoletosLiquidados.setControl(compositeLiquidados);
		formToolkit.paintBordersFor(compositeLiquidados);
		compositeLiquidados.setLayout(new GridLayout(1, false));

		tvBoletosLiquidados = new TableViewer(compositeLiquidados, SWT.BORDER | SWT.MULTI);
		// Both viewers go through the same builder, so the two tabs have identical columns and
		// differ only in the list set as input.
		criarTabelaBoletos(tvBoletosLiquidados);

		TabItem tbtmBoletosRejeitados = new TabItem(tabFolder, SWT.NONE);
		tbtmBoletosRejeitados.setText("Não liquidados");
		tbtmBoletosRejeitados.setImage(ImageEnum.ICONE_CANCELAR.getImage());

		Composite compositeRejeitados = new Composite(tabFolder, SWT.NONE);
		tbtmBoletosRejeitados.setControl(compositeRejeitados);
		formToolkit.paintBordersFor(compositeRejeitados);
		compositeRejeitados.setLayout(new GridLayout(1, false));

		tvBoletosNaoLiquidados = new TableViewer(compositeRejeitados, SWT.BORDER | SWT.MULTI);
		criarTabelaBoletos(tvBoletosNaoLiquidados);
		return containerPrincipal;
	}

	private void criarTabelaBoletos(TableViewer tvBoletos) {
		// ArrayContentProvider turns the List given to setInput into one row per Pair. Every label
		// provider below reads only the left BoletoGerado, so the BoletoRetorno on the right is
		// never displayed.
		tvBoletos.setContentProvider(ArrayContentProvider.getInstance());

		Table tableBoletos = tvBoletos.getTable();
		tableBoletos.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		tableBoletos.setLinesVisible(true);
		tableBoletos.setHeaderVisible(true);
		formToolkit.paintBordersFor(tableBoletos);

		//Status
		TableViewerColumn tvcStatus = new TableViewerColumn(tvBoletos, SWT.NONE);
		TableColumn tableColumn = tvcStatus.getColumn();
		tableColumn.setWidth(28);
		tvcStatus.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {
				return "";
			}

			@Override
			public Image getImage(Object element) {
				// Icon chosen by the bank situation: null gives a warning icon; BOLETO_REGISTRADO
				// and BOLETO_LIQUIDADO share green; any constant not listed falls to black.
				final BoletoGerado boletoGerado = ((Pair<BoletoGerado, BoletoRetorno>) element).getLeft();
				if (boletoGerado.getSituacaoBanco() == null) {
					return ImageEnum.ICONE_WARNING.getImage();
				}
				switch (boletoGerado.getSituacaoBanco()) {
					case GERADO_REMESSA:
						return ImageEnum.ICONE_BOLA_ROXA.getImage();
					case BOLETO_REGISTRADO:
						return ImageEnum.ICONE_BOLA_VERDE.getImage();
					case BOLETO_REJEITADO:
						return ImageEnum.ICONE_BOLA_VERMELHA.getImage();
					case BOLETO_ALTERADO:
						return ImageEnum.ICONE_BOLA_AMARELA.getImage();
					case BOLETO_LIQUIDADO:
						return ImageEnum.ICONE_BOLA_VERDE.getImage();
					case BOLETO_BAIXADO:
						return ImageEnum.ICONE_BOLA_AZUL.getImage();
					case BOLETO_CANCELADO:
						return ImageEnum.ICONE_BOLA_LARANJA.getImage();
					default:
						return ImageEnum.ICONE_BOLA_PRETA.getImage();
				}
			}
		});
		tableColumn.setText("");
		tableColumn.setImage(ImageEnum.ICONE_NOTIFICACAO.getImage());

		TableViewerColumn tableViewerColumnID = new TableViewerColumn(tvBoletos, SWT.NONE);
		tableViewerColumnID.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((Pair<BoletoGerado, BoletoRetorno>) element).getLeft().getId().toString();
			}
		});
		TableColumn tblclmnID = tableViewerColumnID.getColumn();
		tblclmnID.setWidth(50);
		tblclmnID.setText("ID");

		TableViewerColumn tableViewerColumnNossoNumero = new TableViewerColumn(tvBoletos, SWT.NONE);
		tableViewerColumnNossoNumero.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((Pair<BoletoGerado, BoletoRetorno>) element).getLeft().getNossoNumero();
			}
		});
		TableColumn tblclmnNossoNumero = tableViewerColumnNossoNumero.getColumn();
		tblclmnNossoNumero.setWidth(125);
		tblclmnNossoNumero.setText("Nosso Numero");

		//Situação do boleto
		TableViewerColumn tvcSituacaoBoleto = new TableViewerColumn(tvBoletos, SWT.NONE);
		tvcSituacaoBoleto.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {
				// A boleto with no bank situation yet shows fixed text instead of a description.
				if (((Pair<BoletoGerado, BoletoRetorno>) element).getLeft().getSituacaoBanco() == null) {
					return "Sem retorno da situação";
				}
				return ((Pair<BoletoGerado, BoletoRetorno>) element).getLeft().getSituacaoBanco().getDescricao();
			}
		});
		TableColumn tblclmnSituacaoBoleto = tvcSituacaoBoleto.getColumn();
		tblclmnSituacaoBoleto.setWidth(125);
		tblclmnSituacaoBoleto.setText("Situação");

		//Motivo retorno
		TableViewerColumn tvcMotivoRejeicao = new TableViewerColumn(tvBoletos, SWT.NONE);
		tvcMotivoRejeicao.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {
				// Both code and reason must be present; with code C and reason M the cell reads "C
				// - M", otherwise "Não identificado!".
				if (((Pair<BoletoGerado, BoletoRetorno>) element).getLeft().getMotivoMovimentoRetorno() == null || ((Pair<BoletoGerado, BoletoRetorno>) element).getLeft().getCodigoMovimentoRetorno() == null) {
					return "Não identificado!";
				}
				return ((Pair<BoletoGerado, BoletoRetorno>) element).getLeft().getCodigoMovimentoRetorno() + " - " + ((Pair<BoletoGerado, BoletoRetorno>) element).getLeft().getMotivoMovimentoRetorno();
			}
		});
		TableColumn tblclmnMotivoRejeicao = tvcMotivoRejeicao.getColumn();
		tblclmnMotivoRejeicao.setWidth(150);
		tblclmnMotivoRejeicao.setText("Motivo retorno");

		TableViewerColumn tableViewerColumnNumeroDocumento = new TableViewerColumn(tvBoletos, SWT.NONE);
		tableViewerColumnNumeroDocumento.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((Pair<BoletoGerado, BoletoRetorno>) element).getLeft().getNumeroDocumento();
			}
		});
		TableColumn tblclmnNumeroDocumento = tableViewerColumnNumeroDocumento.getColumn();
		tblclmnNumeroDocumento.setWidth(100);
		tblclmnNumeroDocumento.setText("Nº Documento");

		TableViewerColumn tableViewerColumnCliFor = new TableViewerColumn(tvBoletos, SWT.NONE);
		tableViewerColumnCliFor.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((Pair<BoletoGerado, BoletoRetorno>) element).getLeft().getCliFor().getNome();
			}
		});
		TableColumn tblclmnClientefornecedor = tableViewerColumnCliFor.getColumn();
		tblclmnClientefornecedor.setWidth(201);
		tblclmnClientefornecedor.setText("Cliente/Fornecedor");

		TableViewerColumn tableViewerColumnDataProcessamento = new TableViewerColumn(tvBoletos, SWT.NONE);
		tableViewerColumnDataProcessamento.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// Formatted with the default locale's date style, so the text differs between
				// machines with different locales.
				return java.text.DateFormat.getDateInstance().format(((Pair<BoletoGerado, BoletoRetorno>) element).getLeft().getDataProcessamento());
			}
		});
		TableColumn tblclmnDataProcessamento = tableViewerColumnDataProcessamento.getColumn();
		tblclmnDataProcessamento.setWidth(125);
		tblclmnDataProcessamento.setText("Data Processamento");

		TableViewerColumn tableViewerColumn = new TableViewerColumn(tvBoletos, SWT.NONE);
		tableViewerColumn.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// ICU currency format for the default locale, so the symbol and separators follow
				// that locale.
				return DecimalFormat.getCurrencyInstance().format(((Pair<BoletoGerado, BoletoRetorno>) element).getLeft().getValorBoleto());
			}
		});
		TableColumn tblclmnValorBoleto = tableViewerColumn.getColumn();
		tblclmnValorBoleto.setWidth(85);
		tblclmnValorBoleto.setText("Valor Boleto");
	}

	private String openDialogArquivo() {
		// A new picker each call, replacing the field that okPressed checks.
		dialog = new FileDialog(ShellHelper.getActiveShell());
		dialog.setText("Selecione um arquivo de retorno");
		dialog.setFilterExtensions(new String[]{"*.ret", "*.crt", "*.sai", "*.ced", "*.txt", "*.r02", "*.r10", "*.ret;*.crt;*.sai;*.ced;*.txt;*.r02;*.r10"});
		dialog.setFilterNames(new String[]{"Arquivos de retorno .ret", "Arquivos de retorno .crt", "Arquivos de retorno .sai", "Arquivos de retorno .ced", "Arquivos de retorno .txt", "Arquivos de retorno .r02", "Arquivos de retorno .r10", "Todos os arquivos"});
		return dialog.open();
	}

	private void buscarBoletosArquivoRetorno(String arquivo) {
		// One job per chosen file; choosing another file schedules a second job whose completion
		// overwrites the first one's results.
		final ProcessarArquivoRetornoJob job = new ProcessarArquivoRetornoJob(new File(arquivo));
		job.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				// done is called on the job's thread, so this hops to the UI thread before
				// touching the widgets and the list fields.
				Display.getDefault().asyncExec(new Runnable() {

					@Override
					public void run() {
						// The lists returned by the job replace the fields, and the valid and
						// invalid lists are rebuilt from them here; the tables show whatever those
						// two lists hold.
						listaBoletos = job.getRetorno();
						listaOutrosInfoBoletos = job.getRetornoOutros();
						// Fresh lists instead of clearing, so a list already handed out by a
						// getter keeps its old contents.
						boletosValidos = Lists.newArrayList();
						boletosInvalidos = Lists.newArrayList();

						if (!listaBoletos.isEmpty()) {
							for (Pair<BoletoGerado, BoletoRetorno> pair : listaBoletos) {
								// Pairs without a BoletoGerado are dropped because every column's
								// label provider dereferences the left side.
								if (pair.getLeft() != null) {
									boletosValidos.add(pair);
								}
							}
						}
						if (!listaOutrosInfoBoletos.isEmpty()) {
							for (Pair<BoletoGerado, BoletoRetorno> pair : listaOutrosInfoBoletos) {
								if (pair.getLeft() != null) {
									boletosInvalidos.add(pair);
								}
							}
						}
						// The dialog may close before the job ends, and a disposed table must not
						// be given new input.
						if (tvBoletosLiquidados != null && !tvBoletosLiquidados.getTable().isDisposed()) {
							tvBoletosLiquidados.setInput(boletosValidos);
							tvBoletosLiquidados.refresh();
						}

						if (tvBoletosNaoLiquidados != null && !tvBoletosNaoLiquidados.getTable().isDisposed()) {
							tvBoletosNaoLiquidados.setInput(boletosInvalidos);
							tvBoletosNaoLiquidados.refresh();
						}

						// For example, 3 valid and 2 invalid pairs produce "O arquivo contém 3
						// boletos para serem liquidados e 2 boletos não liquidados."; an error is
						// shown only when both are empty.
						if (!boletosValidos.isEmpty() || !boletosInvalidos.isEmpty()) {
							NotifierHelper.notifyInfo("Atenção!", "O arquivo contém " + boletosValidos.size() + " boletos para serem liquidados e " + boletosInvalidos.size() + " boletos não liquidados.");
						} else {
							NotifierHelper.notifyErro("Atenção!", "O arquivo não encontrou nenhum boleto vinculado. Verifique se selecionou o arquivo correto!");
						}
					}
				});
			}
		});
		// Marks the job as user-initiated, so the Eclipse jobs framework may show progress for it.
		job.setUser(true);
		job.schedule();
	}

	@Override
	protected Point getInitialSize() {
		// Fixed starting size in pixels, wide enough for the nine table columns whose set widths
		// add up to about 990.
		return new Point(1050, 550);
	}

	@Override
	protected void okPressed() {
		// Only checks that the picker was opened. The job runs asynchronously, so the getters
		// return whatever the last completed job produced.
		if (dialog == null) {
			NotifierHelper.notifyWarn("Atenção!", "Deve ser selecionada um arquivo!");
			return;
		}
		super.okPressed();
	}

	/**
	 * Returns the live list that backs the "Liquidados" table, not a copy.
	 */
	public List<Pair<BoletoGerado, BoletoRetorno>> getBoletosValidos() {
		return boletosValidos;
	}

	public void setBoletosValidos(List<Pair<BoletoGerado, BoletoRetorno>> boletosValidos) {
		// Replaces the field only. The table keeps its current input until the next job completion
		// rebuilds the list.
		this.boletosValidos = boletosValidos;
	}

	public List<Pair<BoletoGerado, BoletoRetorno>> getBoletosInvalidos() {
		// Returns the live list that backs the "Não liquidados" table, not a copy.
		return boletosInvalidos;
	}

	public void setBoletosInvalidos(List<Pair<BoletoGerado, BoletoRetorno>> boletosInvalidos) {
		// Like setBoletosValidos, this does not refresh the table, and the next job completion
		// overwrites the value.
		this.boletosInvalidos = boletosInvalidos;
	}

	@Override
	public String getTitleDialog() {
		return "Importar arquivo retorno do banco";
	}

	@Override
	public String getMessageDialog() {
		return "Importar arquivo retorno do banco";
	}

	@Override
	public Image getImageDialog() {
		// The 32-pixel boleto icon, loaded through ImageCache rather than ResourceManager as the
		// folder icon is.
		return ImageCache.getImage("funcoes/boleto32.png");
	}
}

package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.ItemNotaFiscalServicoViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.NotaFiscalServicoViewModel;
import br.com.velvonor.ecf.dominio.modelo.cnae.CNAE;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfse.modal.ItemNotaFiscalServico;
import br.com.velvonor.ecf.dominio.modelo.servico.Servico;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;

import java.math.BigDecimal;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Editor for a service invoice (NFS-e) holding a single item, itemNotaUnitaria; every field edit
 * recalculates that item and then the invoice totals.
 */
public class NotaFiscalServicoEditor extends VelvonorEditor {
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private NotaFiscalServicoViewModel notaFiscalViewModel;
	private ItemNotaFiscalServicoViewModel itemNotaViewModel;

	private Text txtItemServicoDescricao;
	private Text txtItemServicoValor;
	private Text txtItemServicoAliquota;
	private Text txtItemServicoDesconto;
	private Text txtItemServicoBaseCalculo;
	private Text txtItemServicoCodigoAtividade;
	private Text txtItemServicoValorDeducao;
	private Text txtItemServicoDeducao;
	private Composite compositeServicos_1;
	private Text txtItemServicoServicoNFSe;
	private Text txtItemServicoSubServicoNFSe;
	private Text txtItemServicoCnae;
	private ItemNotaFiscalServico itemNotaUnitaria;
	private Button btnDeducao;
	
	private void createServicoUnitario(Composite compositeServicos) {
		// Linha descrição
		Label lblDescrio = new Label(compositeServicos, SWT.NONE);
		lblDescrio.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 6, 1));
		formToolkit.adapt(lblDescrio, true, true);
		lblDescrio.setText("Descrição");
		// Filler cell in compositeServicos_1 that keeps the grid columns of that composite
		// aligned.
		new Label(compositeServicos_1, SWT.NONE);
		
		// Seção dedução
		Section sctnItemServicoDeducao = formToolkit.createSection(compositeServicos, Section.TITLE_BAR);
		// Spans six rows so the deduction panel stands beside the description and value rows on
		// the right.
		sctnItemServicoDeducao.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 1, 6));
		formToolkit.paintBordersFor(sctnItemServicoDeducao);
		sctnItemServicoDeducao.setText("Dedução");
		
		// Botão dedução ISS
		btnDeducao = new Button(sctnItemServicoDeducao, SWT.CHECK | SWT.LEFT);
		btnDeducao.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The check box is the only place that sets the ISS deduction flag on the item.
				itemNotaUnitaria.setDeducaoIss(btnDeducao.getSelection());
				// Clearing the flag also zeroes the deduction value and empties its justification,
				// so an amount hidden behind an unchecked box is never left on the item.
				if (!itemNotaUnitaria.getDeducaoIss()) {
					itemNotaUnitaria.setValorDeducao(BigDecimal.ZERO);
					itemNotaUnitaria.setJustificativaDeducao("");
				}
				// Only rebinds here; totals are not recalculated until a value field loses focus.
				updateDataBind();
			}
		});
		btnDeducao.setToolTipText("Informar dedução na base de calculo do serviço");
		formToolkit.adapt(btnDeducao, true, true);
		// Starts unchecked; the item's deduction flag comes from this box only when the user
		// toggles it.
		btnDeducao.setSelection(false);

		// Putting the check box in the section's title bar lets deduction be switched on or off
		// next to the "Dedução" heading.
		sctnItemServicoDeducao.setTextClient(btnDeducao);
		btnDeducao.setAlignment(SWT.LEFT);

		// Composite dedução
		Composite compositeItemServicoDeducao = formToolkit.createComposite(sctnItemServicoDeducao, SWT.NONE);
		formToolkit.paintBordersFor(compositeItemServicoDeducao);
		sctnItemServicoDeducao.setClient(compositeItemServicoDeducao);
		compositeItemServicoDeducao.setLayout(new GridLayout(2, false));

		// Linha valor dedução
		Label lblItemServicoValorDeducao = new Label(compositeItemServicoDeducao, SWT.NONE);
		lblItemServicoValorDeducao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblItemServicoValorDeducao, true, true);
		lblItemServicoValorDeducao.setText("Valor dedução");

		// txt valor dedução
		txtItemServicoValorDeducao = new MoneyTextField(compositeItemServicoDeducao, SWT.BORDER);
		txtItemServicoValorDeducao.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				atualizarItemUnitario();
			}
		});
		GridData gd_txtItemServicoValorDeducao = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_txtItemServicoValorDeducao.widthHint = 83;
		txtItemServicoValorDeducao.setLayoutData(gd_txtItemServicoValorDeducao);
		formToolkit.adapt(txtItemServicoValorDeducao, true, true);

		// Linha justificativa
		Label lblJustificativa = new Label(compositeItemServicoDeducao, SWT.NONE);
		lblJustificativa.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		formToolkit.adapt(lblJustificativa, true, true);
		lblJustificativa.setText("Justificativa");

		// txt justificativa dedução
		txtItemServicoDeducao = new Text(compositeItemServicoDeducao, SWT.BORDER | SWT.MULTI);
		txtItemServicoDeducao.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		formToolkit.adapt(txtItemServicoDeducao, true, true);

		// txt descrição
		txtItemServicoDescricao = new Text(compositeServicos, SWT.BORDER | SWT.MULTI);
		txtItemServicoDescricao.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 5));
		formToolkit.adapt(txtItemServicoDescricao, true, true);

		// Linha valor
		Label lblItemServicoValor = new Label(compositeServicos, SWT.NONE);
		lblItemServicoValor.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblItemServicoValor, true, true);
		lblItemServicoValor.setText("Valor");

		// txt valor
		txtItemServicoValor = new MoneyTextField(compositeServicos, SWT.BORDER);
		txtItemServicoValor.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				atualizarItemUnitario();
			}
		});
		GridData gd_txtItemServicoValor = new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1);
		gd_txtItemServicoValor.widthHint = 105;
		txtItemServicoValor.setLayoutData(gd_txtItemServicoValor);
		formToolkit.adapt(txtItemServicoValor, true, true);

		// Linha desconto
		Label lblLblitemservicodesconto = new Label(compositeServicos, SWT.NONE);
		lblLblitemservicodesconto.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblLblitemservicodesconto, true, true);
		lblLblitemservicodesconto.setText("Desconto");

		// txt desconto
		txtItemServicoDesconto = new MoneyTextField(compositeServicos, SWT.BORDER);
		txtItemServicoDesconto.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				// The field text is in Brazilian format, so thousands dots are removed and the
				// decimal comma becomes a dot before parsing; for example "1.234,56" becomes
				// "1234.56".
				BigDecimal valorDesconto = new BigDecimal(
						txtItemServicoDesconto.getText().replace(".", "").replace(",", "."));
				// Only a discount strictly greater than the service value is rejected; a discount
				// equal to the value passes this check even though the message says equal is not
				// allowed.
				if (valorDesconto.compareTo(itemNotaUnitaria.getValorServico()) > 0) {
					NotifierHelper.notifyErro("O valor de desconto não pode ser igual ou maior que o valor do item!");
					// The discount is reset on the item rather than in the field, so the rebind in
					// atualizarItemUnitario replaces the typed value with zero.
					itemNotaUnitaria.setValorDesconto(BigDecimal.ZERO);
				}
				atualizarItemUnitario();
			}
		});
		GridData gd_txtItemServicoDesconto = new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1);
		gd_txtItemServicoDesconto.widthHint = 105;
		txtItemServicoDesconto.setLayoutData(gd_txtItemServicoDesconto);
		formToolkit.adapt(txtItemServicoDesconto, true, true);

		// Linha aliquota
		Label lblItemServicoAliquota = new Label(compositeServicos, SWT.NONE);
		lblItemServicoAliquota.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblItemServicoAliquota, true, true);
		lblItemServicoAliquota.setText("Alíquota");

		// txt aliquota
		txtItemServicoAliquota = new MoneyTextField(compositeServicos, SWT.BORDER);
		txtItemServicoAliquota.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				atualizarItemUnitario();
			}
		});
		GridData gd_txtItemServicoAliquota = new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1);
		gd_txtItemServicoAliquota.widthHint = 105;
		txtItemServicoAliquota.setLayoutData(gd_txtItemServicoAliquota);
		formToolkit.adapt(txtItemServicoAliquota, true, true);

		// Linha base cálculo
		Label lblItemServicoBaseCalculo = new Label(compositeServicos, SWT.NONE);
		lblItemServicoBaseCalculo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblItemServicoBaseCalculo, true, true);
		lblItemServicoBaseCalculo.setText("Base cálculo");

		// txt base cálculo
		txtItemServicoBaseCalculo = new MoneyTextField(compositeServicos, SWT.BORDER);
		txtItemServicoBaseCalculo.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				atualizarItemUnitario();
			}
		});
		GridData gd_txtItemServicoBaseCalculo = new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1);
		gd_txtItemServicoBaseCalculo.widthHint = 105;
		txtItemServicoBaseCalculo.setLayoutData(gd_txtItemServicoBaseCalculo);
		formToolkit.adapt(txtItemServicoBaseCalculo, true, true);

		// Linha servico nfse
		Label lblItemServicoServico = new Label(compositeServicos, SWT.NONE);
		lblItemServicoServico.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblItemServicoServico, true, true);
		lblItemServicoServico.setText("Serviço");

		// txt servico nfse
		txtItemServicoServicoNFSe = new Text(compositeServicos_1, SWT.BORDER);
		txtItemServicoServicoNFSe.setEnabled(false);
		GridData gd_txtItemServicoServicoNFSe = new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1);
		gd_txtItemServicoServicoNFSe.widthHint = 95;
		txtItemServicoServicoNFSe.setLayoutData(gd_txtItemServicoServicoNFSe);
		formToolkit.adapt(txtItemServicoServicoNFSe, true, true);

		// Linha subServico
		Label lblItemServicoSubServico = new Label(compositeServicos, SWT.NONE);
		lblItemServicoSubServico.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblItemServicoSubServico, true, true);
		lblItemServicoSubServico.setText("Sub serviço");

		// txt SubServico NFSe
		txtItemServicoSubServicoNFSe = new Text(compositeServicos_1, SWT.BORDER);
		txtItemServicoSubServicoNFSe.setEnabled(false);
		GridData gd_txtItemServicoSubServicoNFSe = new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1);
		gd_txtItemServicoSubServicoNFSe.widthHint = 95;
		txtItemServicoSubServicoNFSe.setLayoutData(gd_txtItemServicoSubServicoNFSe);
		formToolkit.adapt(txtItemServicoSubServicoNFSe, true, true);

		// Linha CNAE
		Label lblItemServicoCnae = new Label(compositeServicos, SWT.NONE);
		lblItemServicoCnae.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblItemServicoCnae, true, true);
		lblItemServicoCnae.setText("CNAE");

		// txt CNAE
		txtItemServicoCnae = new Text(compositeServicos_1, SWT.BORDER);
		txtItemServicoCnae.setEnabled(false);
		GridData gd_txtItemServicoCnae = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_txtItemServicoCnae.widthHint = 81;
		txtItemServicoCnae.setLayoutData(gd_txtItemServicoCnae);
		formToolkit.adapt(txtItemServicoCnae, true, true);

		// Botão buscar cnae
		Button btnBuscarCnae = new Button(compositeServicos_1, SWT.NONE);
		btnBuscarCnae.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A cancelled dialog returns null and leaves the invoice unchanged.
				CNAE cnae = DialogHelper.openCnaeSelectionDialog();
				if (cnae == null) {
					return;
				}
				// The CNAE code is stored on the invoice, not on the item.
				notaFiscalViewModel.getNotaFiscalServico()
						.setCodigoCnae(cnae.getCodigo());
				updateDataBind();
			}
		});
		formToolkit.adapt(btnBuscarCnae, true, true);
		btnBuscarCnae.setImage(ImageEnum.ICONE_BUSCAR.getImage());

		// Linha código atividade
		Label lblCdigoAtividade = new Label(compositeServicos, SWT.NONE);
		lblCdigoAtividade.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCdigoAtividade, true, true);
		lblCdigoAtividade.setText("Código atividade");

		// txt código atividade
		txtItemServicoCodigoAtividade = new Text(compositeServicos, SWT.BORDER);
		GridData gd_txtItemServicoCodigoAtividade = new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1);
		gd_txtItemServicoCodigoAtividade.widthHint = 105;
		txtItemServicoCodigoAtividade.setLayoutData(gd_txtItemServicoCodigoAtividade);
		formToolkit.adapt(txtItemServicoCodigoAtividade, true, true);
		// Read-only; shown through data binding only.
		txtItemServicoCodigoAtividade.setEnabled(false);
		// Empty labels fill the remaining grid cells so the rows below stay aligned.
		new Label(compositeServicos, SWT.NONE);
		new Label(compositeServicos, SWT.NONE);
		new Label(compositeServicos_1, SWT.NONE);
		new Label(compositeServicos, SWT.NONE);
		new Label(compositeServicos, SWT.NONE);
	}

	/**
	 * Order matters: item value feeds the calculation base, the base feeds the ISS, and the
	 * invoice totals, withheld taxes and paid/change amounts read the item results, so each step
	 * must run after the ones above it. updateDataBind runs last so the screen shows the finished
	 * values.
	 */
	private void atualizarItemUnitario() {
		// Calcular o VALOR do ITEM BASE
		itemNotaViewModel.getCalcularValorItem(itemNotaUnitaria);
		// Base de cálculo
		itemNotaViewModel.getCalcularBaseCalculoItem(itemNotaUnitaria);
		// Valor ISS
		itemNotaViewModel.getCalcularISSItem(itemNotaUnitaria);
		// Valor total NOTA
		notaFiscalViewModel.getCalcularValorTotalNota(notaFiscalViewModel.getNotaFiscalServico());
		// Valor total iss nota
		notaFiscalViewModel.getCalcularValorTotalIssNota(notaFiscalViewModel.getNotaFiscalServico());
		// Impostos Retidos
		recalcularImpostosRetidos();
		// Pago e Troco
		notaFiscalViewModel.getCalcularValorTotalPagoETroco(notaFiscalViewModel.getNotaFiscalServico());
		updateDataBind();
	}

	/**
	 * Opens the service picker and replaces the item's service.
	 */
	private void changeServicoItemUnitario() {
		Servico servico = DialogHelper.openServicoSelectionDialog();
		// A cancelled selection or a warranty service is ignored without any message.
		if (servico == null || servico.isGarantia()) {
			return;
		}
		// A service without linked NFS-e service and sub-service codes is refused, and the item
		// keeps its previous service.
		if (!servico.isServicoValidoNfse()) {
			NotifierHelper.notifyErro("O serviço selecionado não possui 'Serviço NFS-e' e/ou 'Sub serviço NFS-e' vinculado");
		} else {
			itemNotaUnitaria.setServico(servico);
			// The service's rate replaces the item's rate only when it has one; otherwise the rate
			// already on the item stays.
			if (itemNotaUnitaria.getServico().getAliquota() != null) {
				itemNotaUnitaria.setAliquota(itemNotaUnitaria.getServico().getAliquota());
			}
			// Recalculates because changing the service or rate changes the ISS and the invoice
			// totals.
			atualizarItemUnitario();
		}
	}
}

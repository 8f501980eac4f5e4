package br.com.velvonor.ecf.telas.editors;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.services.UnidadeMedidaService;
import br.com.velvonor.ecf.aplicacao.viewmodel.DocumentoFiscalViewModel;
import br.com.velvonor.ecf.dominio.modelo.documentoFiscal.Enum.EspecieDocumentoEnum;
import br.com.velvonor.ecf.dominio.modelo.unidadeMedida.UnidadeMedida;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class DocumentoFiscalEditor extends VelvonorEditor {

	DataBindingContext bindingContext;
	public static final String ID = "br.com.velvonor.ecf.telas.editors.DocumentoFiscalEditor";
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private DocumentoFiscalViewModel viewModel = new DocumentoFiscalViewModel();
	private static Logger log = Logger.getLogger(DocumentoFiscalEditor.class);

	/**
	 * Units of measure are loaded once when the editor is created; units added later are not seen
	 * until it is reopened.
	 */
	private List<UnidadeMedida> unidade = new UnidadeMedidaService().findAll();
	/**
	 * Final-consumer flag choices offered as the strings "0" and "1".
	 */
	private List<String> consumidorFinal = Arrays.asList("0", "1");

	// ==========================//
	// DADOS DO TOMADOR DO SERVIÇO //
	// ========================== //
	private Section sctnTomador;

	private Composite compositeDadosDestinatario;
	private Composite compositeDadosEmitente;
	private Composite compositePrincipal;
	private Composite compositeTransportadora;
	private Composite compositeTotal;
	private Composite compositeICMS;
	private Composite compositeVolumes;

	private ComboViewer cvTipoDoc;
	private ComboViewer cvTipoFrete;
	private ComboViewer cvTomadorCTE;
	private ComboViewer cvTipoCTE;
	// Energia
	private ComboViewer cvClasseDeConsumo;
	private ComboViewer cvTipoLigacao;
	private ComboViewer cvTipoAssinante;
	private ComboViewer cvGrupoTensao;
	private ComboViewer cvEspecieVolume;
	private ComboViewer cvConsumidorFinal;

	private TabFolder tabFolder;
	private TableViewer tvItens;
	private TableViewer tvNotaCTE;
	private TabItem tbtmEnergiaConsumo;
	private TabItem tbtmCTE;
	private TabItem tbtmTransporte;
	private TabItem tbtmTotalizadores;
	private Text txtQuantidade;
	private Text txtDataEmissao;
	private Text txtNumeroDoc;
	private Text txtChaveAcesso;
	private Text txtSerie;
	private Text txtDataEntrada;
	// Dados do Emitente
	private Text txtRazaoSocialEmitente;
	private Text txtCNPJEmitente;
	private Text txtEnderecoEmitente;
	private Text txtBairroEmitente;
	private Text txtCidadeEmitente;
	private Text txtEstadoEmitente;
	private Text txtInsEstadualEmitente;
	private Text txtCepEmitente;
	// Dados do Destinatário
	private Text txtRazaoSocialDest;
	private Text txtCNPJDest;
	private Text txtEnderecoDest;
	private Text txtBairroDest;
	private Text txtInscEstadualDest;
	private Text txtCidadeDest;
	private Text txtEstadoDest;
	private Text txtCepDest;
	// Dados menores
	private Text txtDadosAdicionais;
	private Text txtCfop;
	private Text txtNatOp;
	private Text txtVlTotalItens;
	//Dados e transportador
	private Text txtRazaoSocialTransport;
	private Text txtEnderecoTransport;
	private Text txtCnpjTransport;
	private Text txtCidadeTransport;
	private Text txtInscEstadualTransp;
	private Text txtEstadoTransport;
	private Text txtCodANTTTrasport;
	private Text txtPlacaTransport;
	private Text txtUFVeiculoTransport;
	// Totalizadores
	private Text txtTotalBaseCalcICMS;
	private Text txtTotalBaseCalcICMSST;
	private Text txtVlTotalICMS;
	private Text txtVlTotalICMSST;
	private Text txtVlTotalICMSInterestadualparaUFDest;
	private Text txtVlTotalFCPUFDest;
	private Text txtVlTotalICMSInteresUFRement;
	private Text txtVlTotalIPI;
	private Text txtVlTotalPIS;
	private Text txtVlTotalCOFINS;
	private Text txtVlTotalFrete;
	private Text txtVlTotalSeguro;
	private Text txtDesconto;
	private Text txtVlTotalOutrasDep;
	private Text txtVlTotalItensDoc;
	private Text txtVlTotalDoc;
	// Energia
	private Text txtVlFornecidoConsumoServico;
	private Text txtVlSobreTerceiros;
	private Text txtVlDespesasAcessoriasEner;
	private Text txtVlNTribICMS;
	//Componente conhecimento de transporte
	private Text txtTomadorCTE;
	private Text txtMunicipioInicio;
	private Text txtMunicipioTermino;
	private Text txtRemetenteCTE;	
	private Text txtPesoBruto;
	private Text txtPesoLiq;
	private Text txtNumeracao;
	private Text txtMarca;	
	private Button btnSelectTransportador;
	private Button btnRemoverTransport;
	private Button btnSelecionarVeiculo;
	private Button btnRemoverVeiculo;
	private Button btnPagamento;
	// Energia
	private Composite compositeDadosGeraisEner;
	// Tabela de pagamento
	private TableViewer tvPagamento;	
	//Atributos para CTE
	private Text txtBasecalcicmscte;
	private Text txtPercentBC;
	private Text txtVlICMSCTE;;
	private Text txtAliqICMSCTE;;
	private ComboViewer cvCSTICMS;
	

	@Override
	protected void salvarRegistro() {
		if(!this.btnSalvar.isEnabled()) {
			MessageHelper.openError("Informe a forma de pagamento do documento fiscal");
			return;
		}
		if (viewModel.isConhecimentoTransporte()) { //Validação para os impostos	
			if(viewModel.getDocumentoFiscal().getEspecie().equals(EspecieDocumentoEnum.NOTAFISCALCTE) || viewModel.getDocumentoFiscal().getEspecie().equals(EspecieDocumentoEnum.NOTAFISCALCTEOS)){
				// Electronic transport documents (CTE and CTE-OS) cannot be saved without an
				// access key; only null is rejected here, an empty string passes.
				if(viewModel.getDocumentoFiscal().getChaveAcesso() == null) { 
					MessageHelper.openError("Informe a chave de acesso do documento fiscal eletrônico.");
					return;
				}
			}
			
			Control[] controls;
			Control[] total = compositeTotal.getChildren();
			Control[] icms = compositeICMS.getChildren();
			// Counts MoneyTextField children of the totals composite that are empty, "0,00" or
			// "0"; any such field blocks the save. Only exact MoneyTextField instances are
			// checked, so subclasses and other controls are ignored.
			int x = 0;
			for (Control control : total) {
				if (control.getClass().equals(MoneyTextField.class)) {
					if (((MoneyTextField) control).getText().isEmpty() || ((MoneyTextField) control).getText().equals("0,00") || ((MoneyTextField) control).getText().equals("0")) {
						x++;
					}
				}
			}
			// ICMS fields are required only for interstate service; otherwise zero ICMS values are
			// accepted.
			if (viewModel.isPrestacaoInterrestadual()) {
				controls = icms;
				for (Control control : controls) {
					if (control.getClass().equals(MoneyTextField.class)) {
						if (((MoneyTextField) control).getText().isEmpty() || ((MoneyTextField) control).getText().equals("0,00") || ((MoneyTextField) control).getText().equals("0")) {
							x++;
						}
					}
				}
			}
			// Tab index 3 is selected so the user lands on the fields that failed; the index
			// depends on the order in which tabs are added to tabFolder.
			if (x > 0) {
				tabFolder.setSelection(3);
				MessageHelper.openInformation("Informe os valores totais");
				return;
			} else
				viewModel.calcularTotalizadoresDocumentoFiscal();			
		}
		
		// Energy/consumption notes require every money field in the general energy data composite
		// to be non-zero; the first failure switches to tab 2 and aborts the save.
		if(viewModel.isNotaConsumo()) {
			Control[] consumoEnergia = compositeDadosGeraisEner.getChildren();
			int y = 0;
			for(Control control : consumoEnergia) {
				if(control.getClass().equals(MoneyTextField.class)) {
					if(((MoneyTextField) control).getText().isEmpty() || ((MoneyTextField) control).getText().equals("0,00") || ((MoneyTextField) control).getText().equals("0")) {
						y++;
					}
				}
			}
			if(y > 0) {
				tabFolder.setSelection(2);
				MessageHelper.openInformation("Informe os valores de consumo/energia");
				return;
			}
			else calcularValorEnergia();
		}
		
		// Fiscal notes copy the combo text as typed, so a value not in the combo list is kept as
		// well.
		if(viewModel.isNotaFiscal()) {
			// A espécie do volume é copiada do texto do combo
			if(this.cvEspecieVolume.getCombo() != null)
				viewModel.getDocumentoFiscal().setEspecieVolume(this.cvEspecieVolume.getCombo().getText());
			// This second payment check covers notes whose payment list is still empty even though
			// the save button is enabled.
			if (this.viewModel.getDocumentoFiscal().getPagamentos().isEmpty()) {
				MessageHelper.openInformation("Informe a forma de pagamento do documento fiscal");
				return;
			}
		}
		
		// The editor closes only on an OK status; on any other status it stays open with the data
		// kept.
		if (viewModel.salvarRegistro().isOK()) {
			MessageHelper.openInformation("Documento salvo com sucesso!");
			closeThisEditor();
		}
	}

	/**
	 * Deletes through the view model and closes the editor on success; any exception is shown to
	 * the user and the editor stays open.
	 */
	@Override
	protected void excluirDesativarRegistro() {
		try {
			viewModel.excluir();
			MessageHelper.openInformation("Documento excluído com sucesso!");
			closeThisEditor();
		} catch (Exception e) {
			MessageHelper.openErrorStatus("Ocorreu um erro ao excluir o registro", e.getMessage());
			e.printStackTrace();
		}
	}
	
}

package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MD5Helper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ModuloHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.StatusLineHelper;
import br.com.velvonor.ecf.aplicacao.services.ImpressaoEtiquetaService;
import br.com.velvonor.ecf.aplicacao.services.PreferenciaService;
import br.com.velvonor.ecf.aplicacao.validators.CnpjValidator;
import br.com.velvonor.ecf.aplicacao.validators.CpfValidator;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;
import br.com.velvonor.ecf.telas.widgets.widget.VerificarStatusSATControlContribuition;
import java.math.BigDecimal;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;

public class PreferenciasEditor extends VelvonorEditor {

	private static final Logger log = Logger.getLogger(PreferenciasEditor.class);
	
	private PreferenciaService preferenciasService;
	private ComboViewer cvTipoTaxa;
	private Text txtSenhaCancelarItem;
	private boolean formaScan = false;
	private MoneyTextField txtTaxaServicoVenda;
	private Button btnConsiderarFreteNotaCompra;
	private Button btnIncluirImpostosNotaCompra;
	private Text txtServicoPadrao;
	private Button btnInsercaounitariaservico;
	private Button btnSelecionarServicoPadrao;
	private ComboViewer cvVersaoSat;
	private Combo comboFormaEmissaoSat;
	private Button btnUtilizarSelecaoEtiquetas;
	private ComboViewer cvTipoEtiqueta;
	private Combo comboTipoEtiqueta;
	private TableViewer tvEtiquetas;
	private Button btnAdicionar;
	private ImpressaoEtiquetaService serviceEtiqueta = new ImpressaoEtiquetaService();
	private MenuItem mntmRemoverEtiqueta;
	private Button btnInformarSenhaAlterarVendedor;
	private Button btnInformarSenhaBuscarProduto;
	private Text txtMoedaPadrao;
	private Button btnObrigatrioInformarO;
	private Button btnBloquearCampoCotacao;
	private Button btnNotificarCompromissos;
	
	private Button btnFormatarCasasAposVirgulaQtEstoque;
	private Text txtEnderecoEmailAverbacao;
	private Button btnUtilizarNcmPedido;
	
	private Composite compositeTelaVendas_1;
	private Button btnUtilizarNomeFantasia;

	
	public PreferenciasEditor() {
		this.preferenciasService = new PreferenciaService();
	}
	
	private boolean validarCPFCNPJ() {
		if (preferenciasService.getPreferencia().getCpfCnpjContabilidade() != null && !preferenciasService.getPreferencia().getCpfCnpjContabilidade().isEmpty()) {

			if (preferenciasService.getPreferencia().getCpfCnpjContabilidade().length() == 11) {
				if (!CpfValidator.isCPF(preferenciasService.getPreferencia().getCpfCnpjContabilidade())) {
					NotifierHelper.notifyErro("Ocorreu um erro", "O CPF informado é inválido");									
					return true;
				}
			}
			else if (preferenciasService.getPreferencia().getCpfCnpjContabilidade().length() == 14) {
				CnpjValidator cnpjValidator =  new CnpjValidator();
				
				if (!cnpjValidator.isValid(preferenciasService.getPreferencia().getCpfCnpjContabilidade(),
						null)) {
					NotifierHelper.notifyErro("Ocorreu um erro", "O CNPJ informado é inválido");
					return true;
				}
			}
			else {
				NotifierHelper.notifyErro("Ocorreu um erro", "O número informado não corresponde a um CPF/CNPJ");
				return true;
			}

		}
		
		return false;
	}
	
	private boolean validarNFCe() {
		if (ModuloHelper.containsNotaFiscalConsumidor()) {
			if(preferenciasService.getPreferencia().getCfopPadraoNfc() == null) {
				NotifierHelper.notifyErro("Ocorreu um erro", "Informe o CFOP para vendas NFC-e");														
				return true;
			}
			else if(preferenciasService.getPreferencia().getNumInicialNfc() == null) {
				NotifierHelper.notifyErro("Ocorreu um erro", "Informe a numeração inicial para vendas NFC-e");
				return true;
			}
			else if(preferenciasService.getPreferencia().getSerieNfc() == null) {
				NotifierHelper.notifyErro("Ocorreu um erro", "Informe a série para vendas NFC-e");
				return true;
			}
			else if(preferenciasService.getPreferencia().getAmbienteNfc() == null) {
				NotifierHelper.notifyErro("Ocorreu um erro", "Informe o ambiente vendas NFC-e");
				return true;
			}
			else if(preferenciasService.getPreferencia().getFormaNfce() == null) {
				NotifierHelper.notifyErro("Ocorreu um erro", "Informe a forma vendas NFC-e");
				return true;
			}
			
			
		}
		return false;
	}
	
	private boolean validarNFSe() {		
		if(ModuloHelper.containsNotaFiscalServico()) {
			if(preferenciasService.getPreferencia().isInsercaoUnitariaServico() && preferenciasService.getPreferencia().getServicoPadrao() == null) {
				NotifierHelper.notifyErro("Ocorreu um erro", "Para inserção unitária de serviço deve ser informado serviço padrão");
				return true;				
			}
		}
		return false;
	}
	
	private void setarSenhaAdministrador(String senha) {									
		preferenciasService.getPreferencia().setSenhaCancelarItem(MD5Helper.hash(senha));			
		txtSenhaCancelarItem.setText(preferenciasService.getPreferencia().getSenhaCancelarItem());
	}
	
	
	@Override
	protected void salvarRegistro() {
		try {
			if (cvTipoTaxa.getCombo().getText().contains("%")) {
				BigDecimal valorTaxa = new BigDecimal(Double.parseDouble(txtTaxaServicoVenda.getText().toString().replace(",", ".")));
				valorTaxa = valorTaxa.setScale(2, BigDecimal.ROUND_HALF_UP);
				
				if (valorTaxa.compareTo(BigDecimal.valueOf(100)) > 0) {
					NotifierHelper.notifyErro("Valor inválido", "A taxa de serviço deve estar entre 0% e 100%");
					return;
				}
			}
			
			validar(preferenciasService.getPreferencia());	
			
			if (StringUtils.isEmpty(preferenciasService.getPreferencia().getDescricaoPadraoVales().trim())) {
				NotifierHelper.notifyErro("Ocorreu um erro", "Informe a descrição padrão para vales");
				return;
			}

			// Data de entrada em contingência só é mantida enquanto a forma de emissão for contingência
			if (!"scan".equals(preferenciasService.getPreferencia().getForma()) && !"contingencia".equals(preferenciasService.getPreferencia().getFormaNfce())) {
				preferenciasService.getPreferencia().setDataScan(null);
			}
			else if (!formaScan) {
				preferenciasService.getPreferencia().setDataScan(new Date());
			}
			
			if ("svc".equals(preferenciasService.getPreferencia().getForma())) {
				preferenciasService.getPreferencia().setDataSVC(new Date());
			}						
			
			if (isSenhaRequerida() && (txtSenhaCancelarItem.getText() == null || txtSenhaCancelarItem.getText().trim().isEmpty())) {
				NotifierHelper.notifyErro("Ocorreu um erro", "Informe a senha de confirmação!");
				return;
			}
			
			if(validarCPFCNPJ()) {
				return;
			}
			
			if(validarNFCe()) {
				return;
			}			
						
			if(validarNFSe()) {
				return;
			}
						
			preferenciasService.salvarPreferencia();	
			StatusLineHelper.update();
			NotifierHelper.notifySuccess("Preferências salvas", "Preferências do sistema salvas com sucesso!");
			
			PreferenciaHelper.atualizarPreferencia();			
			validarPreferenciaEstoqueReservado();												
			VerificarStatusSATControlContribuition.doVerificacaoStatusSAT();			
			
		} catch (ValidationException e) {
			showValidationDialog(e.getMessage());
		} catch (Exception e) {
			log.error("Ocorreu um erro ao salvar a preferência: " + e.getMessage(), e);
			
			String msg = validarException(e);
			
			MessageHelper.openErrorStatus("Ocorreu um erro ao salvar a preferência", msg,
					ExceptionHelper.getStackTrace(e));
		}

	}
	
	@Override
	protected void excluirDesativarRegistro() {
		
	}
}

/*
 * JPA entity that stores one user's and one company's toolbar shortcut choices: a boolean flag per
 * shortcut plus an icon-size setting. getIdsActivities builds the toolbar contents. It checks each
 * flag against the logged-in user's role (Papel), the enabled modules (ModuloHelper) and the
 * system lock state, and collects matching activity id strings in a fixed order. Most ids get the
 * icon-size suffix from getActivityComTamanhoIcone. The private is…Childrens helpers decide
 * whether the role grants at least one sub-permission of a grouped shortcut. Field initializers
 * read the logged-in user and company whenever an instance is constructed.
 */
package br.com.velvonor.ecf.dominio.modelo.parametrizacao;

import br.com.velvonor.ecf.aplicacao.helpers.BloqueioSistemaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ModuloHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.usuario.Papel;
import br.com.velvonor.ecf.dominio.modelo.usuario.Usuario;

import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * The default clauses in each columnDefinition only reach the database when the schema is
 * generated from these annotations; the Java initializers mirror them, so an instance built in
 * code and a row filled by the column default start with the same choices.
 */
@Entity
@Table(name = "atalhobarraferramentas")
public class AtalhosToolbar implements Serializable {
	
	/**
	 * Changing this value makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = -1983002895108329563L;

	/**
	 * Assigned by the database identity column on insert, so it stays null until the entity is
	 * persisted; equals and hashCode depend only on this field.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * The initializer runs on every construction, including when the persistence provider
	 * instantiates the entity before copying a loaded row into it, so UsuarioHelper is called even
	 * for rows read from the database; the loaded value then replaces it.
	 */
	@ManyToOne
	private Usuario usuario = UsuarioHelper.getUsuarioLogado();
	
	/**
	 * Same construction-time default as usuario, taken from EmpresaHelper; setEmpresa or a loaded
	 * row replaces it.
	 */
	@ManyToOne
	private Empresa empresa = EmpresaHelper.getEmpresaLogada();
	
	/**
	 * Stored as the enum constant's name, so renaming a constant leaves existing rows unreadable
	 * as that value; getNomeActivity on this value supplies the suffix of nearly every id returned
	 * by getIdsActivities.
	 */
	@Column(columnDefinition = "VARCHAR default 'PERSONALIZADO'")
    @Enumerated(EnumType.STRING)
	private TamanhoIconesToolbarEnum tamanhoIcones = TamanhoIconesToolbarEnum.PERSONALIZADO;
	
	/**
	 * When true, getIdsActivities puts the configurator shortcut and a separator first, with no
	 * role or module check.
	 */
	@Column(name = "permissao_configurador_atalhos", columnDefinition = "boolean default false")
	private boolean configuradorAtalhos = false;
	
	/**
	 * Each flag from here down is the user's own choice to show one shortcut; getIdsActivities
	 * shows it only if the role and module checks for that shortcut also pass.
	 */
	@Column(name = "permissao_painel_informativo", columnDefinition = "boolean default true")
	private boolean permissaoPainelInformativo = true;
	
	@Column(name = "permissao_painel_do_gestor", columnDefinition = "boolean default false")
	private boolean permissaoPainelDoGestor = false;
	
	@Column(name = "permissao_clientes_fornecedores", columnDefinition = "boolean default true")
	private boolean clientesFornecedores = true;
	
	@Column(name = "permissao_caixa", columnDefinition = "boolean default true")
	private boolean caixa = true;
	
	@Column(name = "permissao_produtos", columnDefinition = "boolean default true")
	private boolean produtos = true;
	
	@Column(name = "permissao_estoque", columnDefinition = "boolean default false")
	private boolean estoque = false;
	
	@Column(name = "permissao_orcamento", columnDefinition = "boolean default false")
	private boolean orcamento = false;
	
	@Column(name = "permissao_pedido", columnDefinition = "boolean default false")
	private boolean pedido = false;
	
	@Column(name = "permissao_vendas", columnDefinition = "boolean default false")
	private boolean vendas = false;
	
	@Column(name = "permissao_servico", columnDefinition = "boolean default false")
	private boolean servico = false;
	
	@Column(name = "permissao_delivery", columnDefinition = "boolean default true")
	private boolean delivery = true;
	
	@Column(name = "permissao_ordem_servico", columnDefinition = "boolean default false")
	private boolean ordemServico = false;
	
	@Column(name = "permissao_consultar_devolucao_trocas", columnDefinition = "boolean default false")
	private boolean consultarDevolucaoTrocas = false;
	
	@Column(name = "permissao_veiculo" , columnDefinition = "boolean default false")
	private boolean veiculo = false;
	
	@Column(name = "permissao_motorista" , columnDefinition = "boolean default false")
	private boolean motorista = false;
	
	@Column(name = "permissao_seguradora" , columnDefinition = "boolean default false")
	private boolean seguradora = false;
	
	@Column(name = "permissao_manifesto" , columnDefinition = "boolean default false")
	private boolean manifesto = false;
	
	@Column(name = "permissao_conhecimento_transporte" , columnDefinition = "boolean default false")
	private boolean conhecimentoTransporte = false;
	
	@Column(name = "permissao_ordem_coleta" , columnDefinition = "boolean default false")
	private boolean ordemColeta = false;
	
	@Column(name = "permissao_agenda", columnDefinition = "boolean default false")
	private boolean agenda = false;
	
	@Column(name = "permissao_relatorios", columnDefinition = "boolean default true")
	private boolean relatorios = true;
	
	/**
	 * Needs isBackupChildrens as well, but no module check.
	 */
	@Column(name = "permissao_backup", columnDefinition = "boolean default false")
	private boolean backup = false;
	
	/**
	 * The only check on this shortcut is this flag.
	 */
	@Column(name = "permissao_segunda_via_honorario", columnDefinition = "boolean default true")
	private boolean segundaViaHonorario = true;
	
	@Column(name = "permissao_ofertas_produto", columnDefinition = "boolean default false")
	private boolean ofertasProduto = false;

	@Column(name = "permissao_emitir_nfe", columnDefinition = "boolean default false")
	private boolean emitirNfe = false;	
	
	@Column(name = "permissao_emitir_nfce", columnDefinition = "boolean default false")
	private boolean emitirNfce = false;
	
	@Column(name = "permissao_emitir_mdfe", columnDefinition = "boolean default false")
	private boolean emitirMdfe = false;
	
	@Column(name = "permissao_emitir_cte", columnDefinition = "boolean default false")
	private boolean emitirCte = false;
	
	@Column(name = "permissao_auxiliar_venda", columnDefinition = "boolean default true")
	private boolean auxiliarVenda = true;
	
	@Column(name = "permissao_emitir_nfse", columnDefinition = "boolean default false")
	private boolean emitirNfse = false;
	
	/**
	 * The field name and column name differ here; queries or migrations that use the column must
	 * use permissao_emitir_SAT.
	 */
	@Column(name = "permissao_emitir_SAT", columnDefinition = "boolean default false")
	private boolean emitirCupomFiscal = false;
	
	/**
	 * The only check on this shortcut is this flag.
	 */
	@Column(name = "permissao_sair_sistema", columnDefinition = "boolean default false")
	private boolean sairSistema = false;
	
	@Column(name = "permissao_cheques", columnDefinition = "boolean default false")
	private boolean cheques = false;
	
	@Column(name = "permissao_crediario", columnDefinition = "boolean default false")
	private boolean crediario = false;
	
	@Column(name = "permissao_contas", columnDefinition = "boolean default true")
	private boolean contas = true;
	
	@Column(name = "permissao_movimentacoes_bancarias", columnDefinition = "boolean default false")
	private boolean movimentacoesBancarias = false;
	
	@Column(name = "permissao_boletos", columnDefinition = "boolean default false")
	private boolean boletos = false;

	@Column(name = "permissao_comandas", columnDefinition = "boolean default true")
	private boolean comandas = true;
	
	/**
	 * These last three columns have no permissao_ prefix, unlike the ones above.
	 */
	@Column(name = "controle_cartao", columnDefinition = "boolean default true")
	private boolean controleCartao = true;
	
	@Column(name = "controle_mesa", columnDefinition = "boolean default true")
	private boolean controleMesa = true;
	
	@Column(name = "consultar_cozinha", columnDefinition = "boolean default true")
	private boolean cozinha = true;
	
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}
	
	public Usuario getUsuario() {
		return usuario;
	}

	/**
	 * Replaces the logged-in user assigned at construction.
	 */
	public void setUsuario(Usuario usuario) {
		this.usuario = usuario;
	}

	public Empresa getEmpresa() {
		return empresa;
	}

	/**
	 * Replaces the logged-in company assigned at construction.
	 */
	public void setEmpresa(Empresa empresa) {
		this.empresa = empresa;
	}
	
	public TamanhoIconesToolbarEnum getTamanhoIcones() {
		return tamanhoIcones;
	}

	/**
	 * Must not be set to null, because getActivityComTamanhoIcone calls getNomeActivity on this
	 * value and would throw NullPointerException on the first shortcut that passes its checks.
	 */
	public void setTamanhoIcones(TamanhoIconesToolbarEnum tamanhoIcones) {
		this.tamanhoIcones = tamanhoIcones;
	}

	public boolean isConfiguradorAtalhos() {
		return configuradorAtalhos;
	}

	public void setConfiguradorAtalhos(boolean configuradorAtalhos) {
		this.configuradorAtalhos = configuradorAtalhos;
	}

	public boolean isPermissaoPainelInformativo() {
		return permissaoPainelInformativo;
	}

	public void setPermissaoPainelInformativo(boolean permissaoPainelInformativo) {
		this.permissaoPainelInformativo = permissaoPainelInformativo;
	}

	public boolean isPermissaoPainelDoGestor() {
		return permissaoPainelDoGestor;
	}

	public void setPermissaoPainelDoGestor(boolean permissaoPainelDoGestor) {
		this.permissaoPainelDoGestor = permissaoPainelDoGestor;
	}

	public boolean isClientesFornecedores() {
		return clientesFornecedores;
	}

	public void setClientesFornecedores(boolean clientesFornecedores) {
		this.clientesFornecedores = clientesFornecedores;
	}

	public boolean isCaixa() {
		return caixa;
	}

	public void setCaixa(boolean caixa) {
		this.caixa = caixa;
	}

	public boolean isProdutos() {
		return produtos;
	}

	public void setProdutos(boolean produtos) {
		this.produtos = produtos;
	}

	public boolean isEstoque() {
		return estoque;
	}

	public void setEstoque(boolean estoque) {
		this.estoque = estoque;
	}

	public boolean isOrcamento() {
		return orcamento;
	}

	public void setOrcamento(boolean orcamento) {
		this.orcamento = orcamento;
	}

	public boolean isPedido() {
		return pedido;
	}

	public void setPedido(boolean pedido) {
		this.pedido = pedido;
	}
	
	public boolean isVendas() {
		return vendas;
	}

	public void setVendas(boolean vendas) {
		this.vendas = vendas;
	}

	public boolean isServico() {
		return servico;
	}

	public void setServico(boolean servico) {
		this.servico = servico;
	}

	public boolean isDelivery() {
		return delivery;
	}

	public void setDelivery(boolean delivery) {
		this.delivery = delivery;
	}	
	
	public boolean isOrdemServico() {
		return ordemServico;
	}

	public void setOrdemServico(boolean ordemServico) {
		this.ordemServico = ordemServico;
	}

	public boolean isConsultarDevolucaoTrocas() {
		return consultarDevolucaoTrocas;
	}

	public void setConsultarDevolucaoTrocas(boolean consultarDevolucaoTrocas) {
		this.consultarDevolucaoTrocas = consultarDevolucaoTrocas;
	}

	public boolean isVeiculo() {
		return veiculo;
	}

	public void setVeiculo(boolean veiculo) {
		this.veiculo = veiculo;
	}

	public boolean isMotorista() {
		return motorista;
	}

	public void setMotorista(boolean motorista) {
		this.motorista = motorista;
	}

	public boolean isSeguradora() {
		return seguradora;
	}

	public void setSeguradora(boolean seguradora) {
		this.seguradora = seguradora;
	}

	public boolean isManifesto() {
		return manifesto;
	}

	public void setManifesto(boolean manifesto) {
		this.manifesto = manifesto;
	}

	public boolean isConhecimentoTransporte() {
		return conhecimentoTransporte;
	}

	public void setConhecimentoTransporte(boolean conhecimentoTransporte) {
		this.conhecimentoTransporte = conhecimentoTransporte;
	}

	public boolean isOrdemColeta() {
		return ordemColeta;
	}

	public void setOrdemColeta(boolean ordemColeta) {
		this.ordemColeta = ordemColeta;
	}

	public boolean isAgenda() {
		return agenda;
	}

	public void setAgenda(boolean agenda) {
		this.agenda = agenda;
	}
	
	public boolean isRelatorios() {
		return relatorios;
	}

	public void setRelatorios(boolean relatorios) {
		this.relatorios = relatorios;
	}
	
	public boolean isBackup() {
		return backup;
	}

	public void setBackup(boolean backup) {
		this.backup = backup;
	}

	public boolean isSegundaViaHonorario() {
		return segundaViaHonorario;
	}

	public void setSegundaViaHonorario(boolean segundaViaHonorario) {
		this.segundaViaHonorario = segundaViaHonorario;
	}

	public boolean isOfertasProduto() {
		return ofertasProduto;
	}

	public void setOfertasProduto(boolean ofertasProduto) {
		this.ofertasProduto = ofertasProduto;
	}

	public boolean isEmitirNfe() {
		return emitirNfe;
	}

	public void setEmitirNfe(boolean emitirNfe) {
		this.emitirNfe = emitirNfe;
	}

	public boolean isEmitirNfce() {
		return emitirNfce;
	}

	public void setEmitirNfce(boolean emitirNfce) {
		this.emitirNfce = emitirNfce;
	}

	public boolean isEmitirMdfe() {
		return emitirMdfe;
	}

	public void setEmitirMdfe(boolean emitirMdfe) {
		this.emitirMdfe = emitirMdfe;
	}

	public boolean isEmitirCte() {
		return emitirCte;
	}

	public void setEmitirCte(boolean emitirCte) {
		this.emitirCte = emitirCte;
	}

	public boolean isAuxiliarVenda() {
		return auxiliarVenda;
	}

	public void setAuxiliarVenda(boolean auxiliarVenda) {
		this.auxiliarVenda = auxiliarVenda;
	}
	
	public boolean isEmitirNfse() {
		return emitirNfse;
	}

	public void setEmitirNfse(boolean emitirNfse) {
		this.emitirNfse = emitirNfse;
	}
	
	public boolean isEmitirCupomFiscal() {
		return emitirCupomFiscal;
	}

	public void setEmitirCupomFiscal(boolean emitirCupomFiscal) {
		this.emitirCupomFiscal = emitirCupomFiscal;
	}
	
	public boolean isSairSistema() {
		return sairSistema;
	}

	public void setSairSistema(boolean sairSistema) {
		this.sairSistema = sairSistema;
	}

	public boolean isMovimentacoesBancarias() {
		return movimentacoesBancarias;
	}

	public void setMovimentacoesBancarias(boolean movimentacoesBancarias) {
		this.movimentacoesBancarias = movimentacoesBancarias;
	}

	public boolean isCheques() {
		return cheques;
	}

	public void setCheques(boolean cheques) {
		this.cheques = cheques;
	}

	public boolean isBoletos() {
		return boletos;
	}

	public void setBoletos(boolean boletos) {
		this.boletos = boletos;
	}

	public boolean isCrediario() {
		return crediario;
	}

	public void setCrediario(boolean crediario) {
		this.crediario = crediario;
	}

	public boolean isContas() {
		return contas;
	}

	public void setContas(boolean contas) {
		this.contas = contas;
	}

	public boolean isComandas() {
		return comandas;
	}

	public void setComandas(boolean comandas) {
		this.comandas = comandas;
	}
	
	public boolean isControleCartao() {
		return controleCartao;
	}

	public void setControleCartao(boolean controleCartao) {
		this.controleCartao = controleCartao;
	}

	public boolean isControleMesa() {
		return controleMesa;
	}

	public void setControleMesa(boolean controleMesa) {
		this.controleMesa = controleMesa;
	}
	
	public boolean isCozinha() {
		return cozinha;
	}

	public void setCozinha(boolean cozinha) {
		this.cozinha = cozinha;
	}

	/**
	 * Hashes only the id, so every unsaved instance hashes to 31 (31 * 1 + 0). After insert it
	 * becomes 31 + id.hashCode(). An unsaved instance placed in a hash-based collection will sit
	 * in a different bucket once it is saved.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	/**
	 * Identity is by id alone. Two unsaved instances (both ids null) compare equal. Because of the
	 * getClass comparison, an instance of a subclass never equals an instance of this class, even
	 * with the same id.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		AtalhosToolbar other = (AtalhosToolbar) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}
	
	/**
	 * Builds a new list on each call, in the order the checks appear below, which is the order the
	 * shortcuts are returned. The role is dereferenced without a null check, so a call with a null
	 * role throws as soon as a flag that needs the role is true.
	 */
	public List<String> getIdsActivities() {	
		
		List<String> lista = Lists.newArrayList();
		// Fetched once and reused by every role check below, so all decisions in one call come
		// from the same role.
		Papel papel = UsuarioHelper.getPapelUsuarioLogado();
		
		if (configuradorAtalhos) {
			lista.add(getActivityComTamanhoIcone("br.com.velvonor.ecf.activityToolbarConfigurador"));
			// The separator id is added as-is, without the icon-size suffix.
			lista.add("br.com.velvonor.ecf.activityToolbarSeparador");
		}
			
		// This is the common pattern: the user's flag, a role permission, and
		// ModuloHelper.containsConsulta() being false. When containsConsulta() is true, only the
		// entries without that condition can appear, such as products, clients, agenda, backup,
		// the financial and restaurant entries, and sair sistema.
		if (permissaoPainelInformativo && papel.isPermissaoPainelInformativo() && !ModuloHelper.containsConsulta()) {
			lista.add(getActivityComTamanhoIcone("br.com.velvonor.ecf.activityPainelInformativoToolbar"));
		}
		
		if (permissaoPainelDoGestor && papel.isPermissaoVisualizarPainel() && !ModuloHelper.containsConsulta()) {
			lista.add(getActivityComTamanhoIcone("br.com.velvonor.ecf.activityPainelDoGestorToolbar"));
		}
		
		// Shown if the role grants any one of the four cash permissions grouped in
		// isCaixaChildrens, rather than one specific permission.
		if (caixa && !ModuloHelper.containsConsulta() && isCaixaChildrens(papel)) {
			lista.add(getActivityComTamanhoIcone("br.com.velvonor.ecf.activityToolbarCaixa"));
		}
		
		// No module check, so this also appears when containsConsulta() is true.
		if (produtos && papel.isLancarProdutosDisponiveis()) {
			lista.add(getActivityComTamanhoIcone("br.com.velvonor.ecf.activityToolbarProdutos"));
		}
		
		if (clientesFornecedores && papel.isPermissaoClienteFornecedor()) {
			lista.add(getActivityComTamanhoIcone("br.com.velvonor.ecf.activityToolbarClientes"));
		}
		
		// Shown if the role has any of the four stock-related permissions in isEstoqueChildrens.
		if (estoque && !ModuloHelper.containsConsulta() && isEstoqueChildrens(papel)) {
			lista.add(getActivityComTamanhoIcone("br.com.velvonor.ecf.activityEstoqueToolbar"));
		}
		
		if (orcamento && papel.isLancarOrcamento() && !ModuloHelper.containsConsulta()) {
			lista.add(getActivityComTamanhoIcone("br.com.velvonor.ecf.activityToolbarOrcamento"));
		}
		
		if (pedido && papel.isLancarPedido() && !ModuloHelper.containsConsulta()) {
			lista.add(getActivityComTamanhoIcone("br.com.velvonor.ecf.activityToolbarPedidos"));
		}
		
		// Needs at least one of three fiscal modules as well as a sales sub-permission. Example:
		// with only the NFC-e module enabled and a role that may only emit NFC-e, the flag plus
		// isVendasChildrens makes this true.
		if (vendas && ((ModuloHelper.containsNotaFiscal() || ModuloHelper.containsNotaFiscalConsumidor() 
				|| ModuloHelper.containsCupomFiscalSAT())) && !ModuloHelper.containsConsulta()
				&& isVendasChildrens(papel)) {
			lista.add(getActivityComTamanhoIcone("br.com.velvonor.ecf.activityToolbarVendas"));
		}
		
		// Needs the service-invoice module and any of the three service permissions in
		// isServicoChildrens.
		if (servico && !ModuloHelper.containsConsulta() && ModuloHelper.containsNotaFiscalServico()
				&& isServicoChildrens(papel)) {
			lista.add(getActivityComTamanhoIcone("br.com.velvonor.ecf.activityToolbarServicos"));
		}
		
		if (delivery && papel.isPermissaoDelivery() && !ModuloHelper.containsConsulta()) {
			lista.add(getActivityComTamanhoIcone("br.com.velvonor.ecf.activityToolbarDelivery"));
		}
		
		if (ordemServico && !ModuloHelper.containsConsulta() && isOrdemServicoChildrens(papel)) {
			lista.add(getActivityComTamanhoIcone("br.com.velvonor.ecf.activityToolbarOrdemServico"));
		}
		
		if (consultarDevolucaoTrocas && papel.isPermissaoDevolucaoTroca() && !ModuloHelper.containsConsulta()) {
			lista.add(getActivityComTamanhoIcone("br.com.velvonor.ecf.activityToolbarDevolucoesTrocas"));
		}
		
		// The transport entries from here on additionally require
		// ModuloHelper.containsConhecimentoTransporte().
		if (veiculo && papel.isLancarVeiculoCte() && ModuloHelper.containsConhecimentoTransporte()
				&& !ModuloHelper.containsConsulta()) {
			lista.add(getActivityComTamanhoIcone("br.com.velvonor.ecf.activityToolbarVeiculo"));
		}
		
		if (motorista && papel.isLancarMotorista() && ModuloHelper.containsConhecimentoTransporte()
				&& !ModuloHelper.containsConsulta()) {
			lista.add(getActivityComTamanhoIcone("br.com.velvonor.ecf.activityToolbarMotorista"));
		}
		
		if (seguradora && papel.isLancarMotorista() && ModuloHelper.containsConhecimentoTransporte()
				&& !ModuloHelper.containsConsulta()) {
			lista.add(getActivityComTamanhoIcone("br.com.velvonor.ecf.activityToolbarSeguradora"));
		}
		
		// Unlike veiculo and motorista, this entry uses the grouped check
		// isConhecimentoTransporteChildrens (emit or manage) instead of one permission.
		if (conhecimentoTransporte && ModuloHelper.containsConhecimentoTransporte() && !ModuloHelper.containsConsulta()
				&& isConhecimentoTransporteChildrens(papel)) {
			lista.add(getActivityComTamanhoIcone("br.com.velvonor.ecf.activityToolbarConhecimentoTransporte"));
		}
		
		// Depends on the electronic manifest module and either the emit or manage permission from
		// isManifestoDocumentoChildrens.
		if (manifesto && ModuloHelper.containsManifestoEletronico() && !ModuloHelper.containsConsulta() 
				&& isManifestoDocumentoChildrens(papel)) {
			lista.add(getActivityComTamanhoIcone("br.com.velvonor.ecf.activityToolbarManifesto"));
		}
		
		// No role check and no containsConsulta check here; either of the two transport modules is
		// enough.
		if (ordemColeta && (ModuloHelper.containsManifestoEletronico() || ModuloHelper.containsConhecimentoTransporte())) {
			lista.add(getActivityComTamanhoIcone("br.com.velvonor.ecf.activityToolbarOrdemColeta"));
		}
		
		if (agenda && papel.isPermissaoAgendaCompromisso()) {
			lista.add(getActivityComTamanhoIcone("br.com.velvonor.ecf.activityAgendaToolbar"));
		}		
		
		// Shown if the role has any one of the thirteen report permissions in
		// isRelatoriosChildrens.
		if (relatorios && !ModuloHelper.containsConsulta() && isRelatoriosChildrens(papel)) {
			lista.add(getActivityComTamanhoIcone("br.com.velvonor.ecf.activityRelatoriosToolbar"));
		}
		
		if (backup && isBackupChildrens(papel)) {
			lista.add(getActivityComTamanhoIcone("br.com.velvonor.ecf.activityBackupToolbar"));
		}
		
		if (segundaViaHonorario) {
			lista.add(getActivityComTamanhoIcone("br.com.velvonor.ecf.activitySegundaViaBoletoToolbar"));
		}
		
		// The id prefix here differs from the others, but the icon-size suffix is still appended.
		if (emitirNfe && papel.isPermissaoNfEmitir() && ModuloHelper.containsNotaFiscal() && !ModuloHelper.containsConsulta()) {
			lista.add(getActivityComTamanhoIcone("br.com.velvonor.nfe.activityToolbarEmitirNfe"));
		}
		
		// From here the emit shortcuts each need their own role permission, the matching fiscal
		// module, and containsConsulta() being false.
		if (emitirNfce && papel.isPermissaoNfcEmitir() && ModuloHelper.containsNotaFiscalConsumidor()
				&& !ModuloHelper.containsConsulta()) {
			lista.add(getActivityComTamanhoIcone("br.com.velvonor.ecf.activityNfcePontoVenda"));
		}
		
		if (emitirCupomFiscal && papel.isEmitirCupomFiscal() && ModuloHelper.containsCupomFiscalSAT()
				&& !ModuloHelper.containsConsulta()) {
			lista.add(getActivityComTamanhoIcone("br.com.velvonor.ecf.activityPontoDeVendaSATToolbar"));
		}
		
		
		if (emitirMdfe && papel.isEmitirMDFe() && ModuloHelper.containsManifestoEletronico()
				&& !ModuloHelper.containsConsulta()) {
			lista.add(getActivityComTamanhoIcone("br.com.velvonor.ecf.activityToolbarManifestoEletronico"));
		}
		
		if (emitirCte && papel.isEmitirCte() && ModuloHelper.containsConhecimentoTransporte()
				&& !ModuloHelper.containsConsulta()) {
			lista.add(getActivityComTamanhoIcone("br.com.velvonor.ecf.activityToolbarConhecimentoTransporteEletronico"));
		}
			
		if (auxiliarVenda && papel.isPermissaoVendaAbrirAuxiliarVenda() && !ModuloHelper.containsConsulta()) {
			lista.add(getActivityComTamanhoIcone("br.com.velvonor.ecf.activityToolbarAuxiliarVenda"));
		}
		
		if (emitirNfse && papel.isEmitirNFSe() && ModuloHelper.containsNotaFiscalServico() && !ModuloHelper.containsConsulta()) {
			lista.add(getActivityComTamanhoIcone("br.com.velvonor.ecf.activityEmitirNfseToolbar"));
		}
		
		if (ofertasProduto && papel.isPermissaoOfertaProdutos() && !ModuloHelper.containsConsulta()) {
			lista.add(getActivityComTamanhoIcone("br.com.velvonor.ecf.activityToolbarOfertaProdutos"));
		}
		
		// Shown whenever the flag is set, with no role or module condition.
		if (sairSistema) {
			lista.add(getActivityComTamanhoIcone("br.com.velvonor.ecf.activityToolbarSairSistema"));
		}
		
		// The financial entries from here to boletos check only the flag and the role, not the
		// modules.
		if (cheques && papel.isPermissaoFinanceiroCheque()) {
			lista.add(getActivityComTamanhoIcone("br.com.velvonor.ecf.activityToolbarCheques"));
		}
		
		if (crediario && papel.isPermissaoFinanceiroConsultaContasCrediario()) {
			lista.add(getActivityComTamanhoIcone("br.com.velvonor.ecf.activityToolbarCrediario"));
		}
		
		if (contas && isContasChildrens(papel)) {
			lista.add(getActivityComTamanhoIcone("br.com.velvonor.ecf.activityToolbarContas"));
		}
		
		if (movimentacoesBancarias && papel.isPermissaoFinanceiroMovimentacaoBancaria()) {
			lista.add(getActivityComTamanhoIcone("br.com.velvonor.ecf.activityBancoToolbar"));
		}
		
		if (boletos && papel.isPermissaoParametroBoletos()) {
			lista.add(getActivityComTamanhoIcone("br.com.velvonor.ecf.activityToolbarBoletos"));
		}
		
		// The restaurant entries (comandas, cartões, mesas, cozinha) likewise skip any module
		// check.
		if (comandas && papel.isControleContaGourmet()) {
			lista.add(getActivityComTamanhoIcone("br.com.velvonor.ecf.activityToolbarComandas"));
		}
		
		if (controleCartao && isCartoesConsumoChildrens(papel)) {
			lista.add(getActivityComTamanhoIcone("br.com.velvonor.ecf.activityToolbarCartoesConsumo"));
		}
		
		if (controleMesa && isMesaChildrens(papel)) {
			lista.add(getActivityComTamanhoIcone("br.com.velvonor.ecf.activityToolbarMesas"));
		}
		
		if (cozinha && papel.isControleItemConsumido()) {
			lista.add(getActivityComTamanhoIcone("br.com.velvonor.ecf.activityToolbarCozinha"));
		}
		
		// Added whenever the system is locked, whatever the user's flags, and always as the last
		// id.
		if (BloqueioSistemaHelper.isSistemaBloquado()) {
			lista.add(getActivityComTamanhoIcone("br.com.velvonor.ecf.activityDesbloqueioSistemaToolbar"));
		}
		
		return lista;
	}
	
	/**
	 * True if the role grants at least one of the four cash operations: open/close, movements,
	 * supply or withdrawal.
	 */
	private boolean isCaixaChildrens(Papel papel) {
		return papel.isPermissaoFinanceiroAbrirFecharCaixa()
				|| papel.isPermissaoFinanceiroMovimentacoes()
				|| papel.isPermissaoFinanceiroContrCaixaSuprimento()
				|| papel.isPermissaoFinanceiroContrCaixaSangria();
	}
	
	/**
	 * True if the role has any of the stock report, purchase invoices, single product entry or
	 * stock converter permissions.
	 */
	private boolean isEstoqueChildrens(Papel papel) {
		return papel.isPermissaoRelatorioEstoqueProdutoAtivo()
				|| papel.isLancarNotasCompras()
				|| papel.isLancamentoProdutoAvulso()
				|| papel.isConversorEstoque();
	}
	
	/**
	 * True if the role has any of the five sales-related permissions. The vendas shortcut also
	 * requires a fiscal module in getIdsActivities.
	 */
	private boolean isVendasChildrens(Papel papel) {
		return papel.isPermissaoVendaAbrirAuxiliarVenda()
				|| papel.isPermissaoNfcEmitir()
				|| papel.isEmitirCupomFiscal()
				|| papel.isPermissaoNfEmitir()
				|| papel.isPermissaoEcfConsignacao();
	}
	
	/**
	 * True if the role has the service, service helper or NFS-e emit permission.
	 */
	private boolean isServicoChildrens(Papel papel) {
		return papel.isPermissaoServico()
				|| papel.isAuxiliarServico()
				|| papel.isEmitirNFSe();
	}
	
	/**
	 * True if the role can either emit or manage CT-e.
	 */
	private boolean isConhecimentoTransporteChildrens(Papel papel) {
		return papel.isEmitirCte()
				|| papel.isGerenciarCte();
	}
	
	/**
	 * True if the role can either emit or manage MDF-e.
	 */
	private boolean isManifestoDocumentoChildrens(Papel papel) {
		return papel.isEmitirMDFe()
				|| papel.isGerenciarMDFe();
	}
	
	/**
	 * True if the role can either create or manage service orders.
	 */
	private boolean isOrdemServicoChildrens(Papel papel) {
		return papel.isLancarOrdemServico()
				|| papel.isGerenciarOrdemServico();
	}
	
	/**
	 * True if the role has either backup permission.
	 */
	private boolean isBackupChildrens(Papel papel) {
		return papel.isPermissaoFerramentasBackupNf()
				|| papel.isPermissaoBackupBanco();
	}
	
	/**
	 * True if the role has any one of these thirteen report permissions, so adding a new report
	 * permission here widens who sees the reports shortcut.
	 */
	private boolean isRelatoriosChildrens(Papel papel) {
		return papel.isPermissaoRelatorioMovimentacaoCaixa()
				|| papel.isPermissaoRelatorioResumoCaixa()
				|| papel.isPermissaoRelatorioVendasPeriodoAnalitico()
				|| papel.isPermissaoRelatorioResumoDeCaixa()
				|| papel.isPermissaoGraficoComparativoVendas()
				|| papel.isPermissaoRelatorioEstoqueProdutoAtivo()
				|| papel.isPermissaoRelatorioRankingProdutosVendidos()
				|| papel.isPermissaoRelatorioClientesInertes()
				|| papel.isPermissaoRelatorioInadimplencia()
				|| papel.isRelatorioContasPagarReceber()
				|| papel.isRelatorioContasPagasRecebidas()
				|| papel.isPermissaoRelatorioExtratoBaixaCrediario()
				|| papel.isPermissaoRelatorioDRE();
	} 
	
	/**
	 * True if the role has any of these five account permissions; the last one is a report
	 * permission, so a report-only role still gets this shortcut.
	 */
	private boolean isContasChildrens(Papel papel) {
		return papel.isPermissaoFinanceiroLancarProvisaoContaPagar()
				|| papel.isPermissaoFinanceiroLancarProvisaoContaReceber()
				|| papel.isPermissaoFinanceiroDespesaAvulsa()
				|| papel.isPermissaoFinanceiroProvisaoContas()
				|| papel.isRelatorioContasPagasRecebidas();
	}
	
	/**
	 * True if the role has any of the three consumption-card permissions.
	 */
	private boolean isCartoesConsumoChildrens(Papel papel) {
		return papel.isPermissaoCartaoConsumo()
				|| papel.isConsultaCartaoConsumo()
				|| papel.isControleCartaoConsumo();
	}
	
	/**
	 * True if the role has any of the three table permissions.
	 */
	private boolean isMesaChildrens(Papel papel) {
		return papel.isPermissaoMesa()
				|| papel.isControleMesaTabela()
				|| papel.isControleMesa();
	}
	
	// Appends the icon size suffix to the activity id
	private String getActivityComTamanhoIcone(String activityPart) {
		// String.valueOf turns a null prefix into the text "null" instead of throwing. If
		// getNomeActivity returns S, "br.com.velvonor.ecf.activityToolbarCaixa" becomes that
		// prefix immediately followed by S, with no separator character.
		return new StringBuilder(String.valueOf(activityPart)).append(tamanhoIcones.getNomeActivity()).toString();
	}
}

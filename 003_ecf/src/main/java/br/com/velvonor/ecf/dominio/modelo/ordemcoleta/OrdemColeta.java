/*
 * JPA entity for a collection order, holding sender and recipient with their addresses and
 * contacts, vehicle, driver, owner and the volumes it owns. Construction fills both dates with the
 * current time, the company with the logged-in one and the status with ABERTA. Volumes enter
 * through adicionarVolume, which sets their back reference, and leave through removerVolume, after
 * which orphan removal deletes the row. Stored weight and value totals change only through
 * atualizarTotalizadores or their setters, so atualizarTotalizadores must run after volumes
 * change; getTotalVolumes instead recomputes on each call.
 */
package br.com.velvonor.ecf.dominio.modelo.ordemcoleta;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.Endereco;
import br.com.velvonor.ecf.dominio.modelo.cte.modal.Motorista;
import br.com.velvonor.ecf.dominio.modelo.cte.modal.TerceiroCte;
import br.com.velvonor.ecf.dominio.modelo.cte.modal.VeiculoCte;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;

import com.google.common.collect.Lists;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.validation.constraints.NotNull;

import org.apache.commons.lang3.StringUtils;

@Entity
public class OrdemColeta implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private String contatoDestinatario;

	private String contatoRemetente;

	/**
	 * Both dates default to the moment of construction; a loaded row's values replace them.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	private Date dataColeta = new Date();

	@Temporal(TemporalType.TIMESTAMP)
	private Date dataEmissao = new Date();

	@ManyToOne
	private ClienteFornecedor destinatario;

	private String emailDestinatario;

	private String emailRemetente;

	/**
	 * Evaluated on each construction, so it reflects whichever company is logged in at that
	 * moment.
	 */
	@ManyToOne
	private Empresa empresa = EmpresaHelper.getEmpresaLogada();

	@ManyToOne
	private Endereco enderecoDestinatario;

	@ManyToOne
	private Endereco enderecoRemetente;

	@ManyToOne
	private Motorista motorista;

	private Long numero;

	private String observacao;

	/**
	 * Stored totals that go stale when volumes change until atualizarTotalizadores runs.
	 */
	private BigDecimal pesoBrutoTotal;

	private BigDecimal pesoLiquidoTotal;

	private String produtoPredominante;

	@ManyToOne
	private TerceiroCte proprietario;

	/**
	 * The only reference bean validation requires; destinatario and the other links may stay null.
	 */
	@ManyToOne
	@NotNull(message = "Selecione um remetente")
	private ClienteFornecedor remetente;

	private String rntrc;

	/**
	 * STRING mapping stores the constant name; new orders start as ABERTA.
	 */
	@Enumerated(EnumType.STRING)
	private SituacaoOrdemColetaEnum situacao = SituacaoOrdemColetaEnum.ABERTA;

	private String telefoneDestinatario;

	private String telefoneRemetente;

	private BigDecimal valorTotalNotas;

	@ManyToOne
	private VeiculoCte veiculo;

	/**
	 * VolumeOrdemColeta.ordemColeta owns this link; with orphanRemoval, a volume dropped from the
	 * list is deleted on flush.
	 */
	@OneToMany(mappedBy = "ordemColeta", cascade = CascadeType.ALL, orphanRemoval = true)
	private List<VolumeOrdemColeta> volumes = Lists.newArrayList();

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getContatoDestinatario() {
		return contatoDestinatario;
	}

	public void setContatoDestinatario(String contatoDestinatario) {
		this.contatoDestinatario = contatoDestinatario;
	}

	public String getContatoRemetente() {
		return contatoRemetente;
	}

	public void setContatoRemetente(String contatoRemetente) {
		this.contatoRemetente = contatoRemetente;
	}

	public Date getDataColeta() {
		return dataColeta;
	}

	public void setDataColeta(Date dataColeta) {
		this.dataColeta = dataColeta;
	}

	public Date getDataEmissao() {
		return dataEmissao;
	}

	public void setDataEmissao(Date dataEmissao) {
		this.dataEmissao = dataEmissao;
	}

	public ClienteFornecedor getDestinatario() {
		return destinatario;
	}

	public void setDestinatario(ClienteFornecedor destinatario) {
		this.destinatario = destinatario;
	}

	public String getEmailDestinatario() {
		return emailDestinatario;
	}

	public void setEmailDestinatario(String emailDestinatario) {
		this.emailDestinatario = emailDestinatario;
	}

	public String getEmailRemetente() {
		return emailRemetente;
	}

	public void setEmailRemetente(String emailRemetente) {
		this.emailRemetente = emailRemetente;
	}

	public Empresa getEmpresa() {
		return empresa;
	}

	public void setEmpresa(Empresa empresa) {
		this.empresa = empresa;
	}

	public Endereco getEnderecoDestinatario() {
		return enderecoDestinatario;
	}

	public void setEnderecoDestinatario(Endereco enderecoDestinatario) {
		this.enderecoDestinatario = enderecoDestinatario;
	}

	public Endereco getEnderecoRemetente() {
		return enderecoRemetente;
	}

	public void setEnderecoRemetente(Endereco enderecoRemetente) {
		this.enderecoRemetente = enderecoRemetente;
	}

	public Motorista getMotorista() {
		return motorista;
	}

	public void setMotorista(Motorista motorista) {
		this.motorista = motorista;
	}

	public Long getNumero() {
		return numero;
	}

	public void setNumero(Long numero) {
		this.numero = numero;
	}

	public String getObservacao() {
		return observacao;
	}

	public void setObservacao(String observacao) {
		this.observacao = observacao;
	}

	public BigDecimal getPesoBrutoTotal() {
		return pesoBrutoTotal;
	}

	public void setPesoBrutoTotal(BigDecimal pesoBrutoTotal) {
		this.pesoBrutoTotal = pesoBrutoTotal;
	}

	public BigDecimal getPesoLiquidoTotal() {
		return pesoLiquidoTotal;
	}

	public void setPesoLiquidoTotal(BigDecimal pesoLiquidoTotal) {
		this.pesoLiquidoTotal = pesoLiquidoTotal;
	}

	public String getProdutoPredominante() {
		return produtoPredominante;
	}

	public void setProdutoPredominante(String produtoPredominante) {
		this.produtoPredominante = produtoPredominante;
	}

	public TerceiroCte getProprietario() {
		return proprietario;
	}

	public void setProprietario(TerceiroCte proprietario) {
		this.proprietario = proprietario;
	}

	public ClienteFornecedor getRemetente() {
		return remetente;
	}

	public void setRemetente(ClienteFornecedor remetente) {
		this.remetente = remetente;
	}

	public String getRntrc() {
		return rntrc;
	}

	public void setRntrc(String rntrc) {
		this.rntrc = rntrc;
	}

	public SituacaoOrdemColetaEnum getSituacao() {
		return situacao;
	}

	public void setSituacao(SituacaoOrdemColetaEnum situacao) {
		this.situacao = situacao;
	}

	public String getTelefoneDestinatario() {
		return telefoneDestinatario;
	}

	public void setTelefoneDestinatario(String telefoneDestinatario) {
		this.telefoneDestinatario = telefoneDestinatario;
	}

	public String getTelefoneRemetente() {
		return telefoneRemetente;
	}

	public void setTelefoneRemetente(String telefoneRemetente) {
		this.telefoneRemetente = telefoneRemetente;
	}

	public BigDecimal getValorTotalNotas() {
		return valorTotalNotas;
	}

	public void setValorTotalNotas(BigDecimal valorTotalNotas) {
		this.valorTotalNotas = valorTotalNotas;
	}

	public VeiculoCte getVeiculo() {
		return veiculo;
	}

	public void setVeiculo(VeiculoCte veiculo) {
		this.veiculo = veiculo;
	}

	public List<VolumeOrdemColeta> getVolumes() {
		return volumes;
	}

	/**
	 * Replaces the list as given, not copied, without setting any volume's ordemColeta, which owns
	 * the foreign key.
	 */
	public void setVolumes(List<VolumeOrdemColeta> volumes) {
		this.volumes = volumes;
	}

	/**
	 * Sets the back reference first; the stored totals are not touched, so call
	 * atualizarTotalizadores afterwards.
	 */
	public void adicionarVolume(VolumeOrdemColeta volume) {
		volume.setOrdemColeta(this);
		volumes.add(volume);
	}

	/**
	 * Matches by equals, which VolumeOrdemColeta does not override, so only the same instance is
	 * removed; orphan removal deletes its row on flush, and the volume's ordemColeta is left
	 * unchanged.
	 */
	public void removerVolume(VolumeOrdemColeta volume) {
		volumes.remove(volume);
	}

	/**
	 * The sum of the volumes' quantities.
	 */
	public long getTotalVolumes() {
		// Null or blank quantities are skipped, and any other must parse as a whole number or
		// parseLong throws NumberFormatException; quantities "3", " " and "4" give 7, an empty
		// list gives 0, and the long sum wraps on overflow.
		return volumes.stream().map(VolumeOrdemColeta::getQuantidade).filter(StringUtils::isNotBlank).mapToLong(Long::parseLong).sum();
	}

	/**
	 * Sums the weights and the invoice values of the volumes.
	 */
	public void atualizarTotalizadores() {
		// Resetting first keeps repeated calls from adding onto old totals; an empty volume list
		// leaves all three at zero.
		pesoBrutoTotal = BigDecimal.ZERO;
		pesoLiquidoTotal = BigDecimal.ZERO;
		valorTotalNotas = BigDecimal.ZERO;
		for (VolumeOrdemColeta volume : volumes) {
			// A null weight or value counts as zero: gross weights 10.5, null and 2.25 sum to
			// 12.75.
			pesoBrutoTotal = pesoBrutoTotal.add(volume.getPesoBruto() == null ? BigDecimal.ZERO : volume.getPesoBruto());
			pesoLiquidoTotal = pesoLiquidoTotal.add(volume.getPesoLiquido() == null ? BigDecimal.ZERO : volume.getPesoLiquido());
			valorTotalNotas = valorTotalNotas.add(volume.getValorNotaFiscal() == null ? BigDecimal.ZERO : volume.getValorNotaFiscal());
		}
	}
}

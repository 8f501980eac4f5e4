/*
 * Holds the network and proxy settings of a SAT device as an embeddable value, so its columns live
 * in the table of the entity that embeds it, such as SatFiscal. Enum fields are stored by name.
 * Bean-validation annotations require the interface and network types and cap the lengths of the
 * proxy port, user and password. The address, mask, gateway and DNS strings carry no format check
 * in this class.
 */
package br.com.velvonor.ecf.dominio.modelo.satfiscal;

import br.com.velvonor.ecf.dominio.modelo.satfiscal.enuns.InterfaceRedeSatEnum;
import br.com.velvonor.ecf.dominio.modelo.satfiscal.enuns.ProxySatEnum;
import br.com.velvonor.ecf.dominio.modelo.satfiscal.enuns.TipoRedeSatEnum;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.validation.constraints.NotNull;

import org.hibernate.validator.constraints.Length;

/**
 * Entidade de configuração de rede do SatFiscal.
 * @category Entidade Mutável.
 */
@Embeddable
public class ConfiguracaoRedeSat implements Serializable{

	private static final long serialVersionUID = -3695818647068070813L;
	@Column
	@Enumerated(value = EnumType.STRING)
	@NotNull(message = "Informe o tipo de interface de rede")
	private InterfaceRedeSatEnum interfaceRede = InterfaceRedeSatEnum.DHCP;
	@Column
	@Enumerated(value = EnumType.STRING)
	@NotNull(message = "Informe o tipo de rede")
	private TipoRedeSatEnum tipoRede = TipoRedeSatEnum.ETHE;
	/**
	 * IP, mask, gateway and both DNS entries are plain strings with no constraint, so any text or
	 * null is accepted and stored as given.
	 */
	@Column
	private String ip;
	@Column
	private String	mascaraRede;
	@Column
	private String gateway;
	@Column
	private String dnsPrimario;
	@Column
	private String dnsSecundario;
	@Column
	@Enumerated(value = EnumType.STRING)
	private ProxySatEnum proxySat = ProxySatEnum.NENHUM;
	@Column
	private String ipProxy;
	@Column
	@Length(max=5, message = "A porta do proxy deve possuir 5 caracteres, no máximo")
	private String portaProxy;
	@Column
	@Length(max=64, message = "O usuário do proxy deve possuir 64 caracteres, no máximo")
	private String usuarioProxy;
	@Column
	@Length(max=64, message = "A senha do usuário do proxy deve possuir 64 caracteres, no máximo")
	private String senhaProxy;
	
	/**
	 * A public no-argument constructor is needed so JPA can instantiate the embeddable when
	 * loading the owning entity.
	 */
	public ConfiguracaoRedeSat(){
	
	}
	public InterfaceRedeSatEnum getInterfaceRede() {
		return interfaceRede;
	}
	public void setInterfaceRede(InterfaceRedeSatEnum interfaceRede) {
		this.interfaceRede = interfaceRede;
	}
	public TipoRedeSatEnum getTipoRede() {
		return tipoRede;
	}
	public void setTipoRede(TipoRedeSatEnum tipoRede) {
		this.tipoRede = tipoRede;
	}
	public String getIp() {
		return ip;
	}
	public void setIp(String ip) {
		this.ip = ip;
	}
	public String getMascaraRede() {
		return mascaraRede;
	}
	public void setMascaraRede(String mascaraRede) {
		this.mascaraRede = mascaraRede;
	}
	public String getGateway() {
		return gateway;
	}
	public void setGateway(String gateway) {
		this.gateway = gateway;
	}
	public String getDnsPrimario() {
		return dnsPrimario;
	}
	public void setDnsPrimario(String dnsPrimario) {
		this.dnsPrimario = dnsPrimario;
	}
	public String getDnsSecundario() {
		return dnsSecundario;
	}
	public void setDnsSecundario(String dnsSecundario) {
		this.dnsSecundario = dnsSecundario;
	}
	public ProxySatEnum getProxySat() {
		return proxySat;
	}
	public void setProxySat(ProxySatEnum proxySat) {
		this.proxySat = proxySat;
	}
	public String getIpProxy() {
		return ipProxy;
	}
	public void setIpProxy(String ipProxy) {
		this.ipProxy = ipProxy;
	}
	public String getPortaProxy() {
		return portaProxy;
	}
	public void setPortaProxy(String portaProxy) {
		this.portaProxy = portaProxy;
	}
	public String getUsuarioProxy() {
		return usuarioProxy;
	}
	public void setUsuarioProxy(String usuarioProxy) {
		this.usuarioProxy = usuarioProxy;
	}
	public String getSenhaProxy() {
		return senhaProxy;
	}
	public void setSenhaProxy(String senhaProxy) {
		this.senhaProxy = senhaProxy;
	}

}

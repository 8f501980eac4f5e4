/*
 * Holds one remote-support session's record: the identifier, a company code or local IP, the start
 * time, the user name and two status flags. Equality and hashing look only at the identifier, the
 * code-or-IP and the start time. A record therefore stays equal to itself while its flags and user
 * name change.
 */
package serverConfig;

import java.util.Date;

public class ConnectionModel {
	
	private String  id_connection;
	private String  cnpj_ip; 
	/**
	 * The job sets this once to the creation time, and equality compares it to the millisecond.
	 */
	private Date  time_connection;
	private String  user_name;
	private boolean connection_established;
	private boolean active;
	
	public String getId_connection() {
		return this.id_connection;
	}
	
	public void setId_connection(String id_connection) {
		this.id_connection = id_connection;
	}
	
	public String getCnpj_ip() {
		return this.cnpj_ip;
	}
	
	public void setCnpj_ip(String cnpj_ip) {
		this.cnpj_ip = cnpj_ip;
	}
	
	public Date getTime_connection() {
		return this.time_connection;
	}

	
	public void setTime_connection(Date date) {
		this.time_connection = date;
	}
	
	public String getUser_name() {
		return this.user_name;
	}
	
	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}
	
	public boolean getConnection_established() {
		return this.connection_established;
	}
	
	public void setConnection_established(boolean connection_established) {
		this.connection_established = connection_established;
	}
	
	public boolean isActive() {
		return this.active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}	
	
	/**
	 * Combines the same three fields that equals compares, using the usual 31 multiplier and
	 * mapping null to 0. Changing cnpj_ip, id_connection or time_connection after the object is in
	 * a hash-based collection would move its bucket.
	 */
	@Override
	public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((cnpj_ip == null) ? 0 : cnpj_ip.hashCode());
			result = prime * result + ((id_connection == null) ? 0 : id_connection.hashCode());
			result = prime * result + ((time_connection == null) ? 0 : time_connection.hashCode());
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
		ConnectionModel other = (ConnectionModel) obj;
		if (cnpj_ip == null) {
			if (other.cnpj_ip != null)
				return false;
		} else if (!cnpj_ip.equals(other.cnpj_ip))
			return false;
		if (id_connection == null) {
			if (other.id_connection != null)
				return false;
		} else if (!id_connection.equals(other.id_connection))
			return false;
		if (time_connection == null) {
			if (other.time_connection != null)
				return false;
		} else if (!time_connection.equals(other.time_connection))
			return false;
		return true;
	}

}

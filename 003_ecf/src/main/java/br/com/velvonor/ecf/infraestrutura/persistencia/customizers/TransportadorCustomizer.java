package br.com.velvonor.ecf.infraestrutura.persistencia.customizers;

import org.eclipse.persistence.config.DescriptorCustomizer;
import org.eclipse.persistence.descriptors.ClassDescriptor;

/**
 * The flag column here is ativa, not ativo. The SQL must follow the Transportador table.
 */
public class TransportadorCustomizer implements DescriptorCustomizer {

	@Override
	public void customize(ClassDescriptor descriptor) throws Exception {
		// Makes remove() on a Transportador a soft delete: the row keeps its id and only ativa turns false.
		descriptor.getQueryManager().setDeleteSQLString("update Transportador set ativa = false where id = #ID");
	}

}

-- The tables that the plug-ins read. The platform keeps form fields as text columns c_<field> beside an id column.

CREATE TABLE IF NOT EXISTS app_fd_uploadPVIFT (
    id varchar(255) NOT NULL PRIMARY KEY,
    dateCreated datetime,
    dateModified datetime,
    createdBy varchar(255),
    createdByName varchar(255),
    modifiedBy varchar(255),
    modifiedByName varchar(255),
    c_runningNo text,
    c_company_code text,
    c_document_date text,
    c_account text,
    c_amount text,
    c_tax_code text,
    c_item_text text,
    c_business_area text,
    c_cost_center text,
    c_wbs_element text,
    c_profit_center text,
    c_sf_account text,
    c_sub_account text,
    c_trading_partner text,
    c_special_gl_indicator text,
    c_dunning_area text,
    c_dunning_block text,
    c_payment_block_key text,
    c_terms_of_payment_key text,
    c_payment_method text,
    c_assignment_no text,
    c_consolidation_trans_type text,
    c_quantity text,
    c_base_UOM text,
    c_no_of_invoice text,
    c_reconcilation_acc text,
    c_partner_bank_type text,
    c_product text,
    c_name1 text,
    c_name2 text,
    c_postal_code text,
    c_city text,
    c_country_key text,
    c_house_no_street text,
    c_po_box text,
    c_bank_acc_no text,
    c_bank_no text,
    c_bank_country_key text,
    c_tax_no_1 text,
    c_tax_no_2 text,
    c_region text,
    c_language text,
    c_tax_jurisdiction text,
    c_payment_method_sublement text,
    c_business_unit text,
    c_bankno text,
    c_bankcountrykey text,
    c_TN1 text,
    c_maturity text,
    c_sales_channel text,
    c_language2 text,
    c_tax_jurisdiction2 text,
    c_PMS2 text,
    c_reference_key_1 text,
    c_reference_key_2 text,
    c_reference_key_3 text,
    c_linkedId text,
    c_sort text
);

CREATE TABLE IF NOT EXISTS app_fd_bikFile (
    id varchar(255) NOT NULL PRIMARY KEY,
    c_runningNo text,
    c_userId text,
    c_name text,
    c_company text,
    c_businessArea text,
    c_department text,
    c_approvedVehicleModel text,
    c_modelCode text,
    c_regNo text,
    c_chassisNo text,
    c_category text,
    c_estDeliveryDate text,
    c_returnDate text,
    c_status text,
    c_recordStatus text
);

CREATE TABLE IF NOT EXISTS app_fd_s_company (
    id varchar(255) NOT NULL PRIMARY KEY,
    c_organizationName text
);

CREATE TABLE IF NOT EXISTS app_fd_s_businessCenter (
    id varchar(255) NOT NULL PRIMARY KEY,
    c_departmentName text
);

CREATE TABLE IF NOT EXISTS app_fd_s_department (
    id varchar(255) NOT NULL PRIMARY KEY,
    c_departmentCode text,
    c_departmentName text
);

CREATE TABLE IF NOT EXISTS app_fd_s_fleetCar (
    id varchar(255) NOT NULL PRIMARY KEY,
    c_model text,
    c_regNo text
);

CREATE TABLE IF NOT EXISTS app_fd_s_f_category (
    id varchar(255) NOT NULL PRIMARY KEY,
    c_category text
);

CREATE TABLE IF NOT EXISTS users (
    username varchar(255) NOT NULL PRIMARY KEY,
    firstName varchar(255),
    lastName varchar(255)
);

# Stand-in for the Eternus storage system: eternusStorageVerifier.pl IP SITE CONFUSER CONFPASSWORD PERFUSER PERFPASSWORD
# writes <RootDrive>/SITE/Eternus_IP/eternusVerificationOutput.txt: StorageModel:<model> when both logins match the
# device, else an Error line that says which failed.
use strict;
use warnings;
use FindBin;
use lib $FindBin::Bin;
use EternusDevice;

my ($ip, $site, $confUser, $confPassword, $perfUser, $perfPassword) = @ARGV;
my $device = EternusDevice::device($ip);
my $result = !$device ? "Error: no Eternus storage system answers at $ip"
	: ($confUser ne $device->{ConfUser} || $confPassword ne $device->{ConfPassword}) ? "Error: login failed for the configuration user $confUser"
	: ($perfUser ne $device->{PerfUser} || $perfPassword ne $device->{PerfPassword}) ? "Error: login failed for the performance user $perfUser"
	: "StorageModel:$device->{StorageModel}";
EternusDevice::write_file(EternusDevice::probe_folder($ip, $site) . '/eternusVerificationOutput.txt', $result);
